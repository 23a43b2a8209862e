INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (1, 31, 1, 'fix_INTERVAL_s_COUNT_n_PASS_', '(?is)lat: ?(-?\d+(?:\.\d+)?) long: ?(-?\d+(?:\.\d+)?).*');
INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (2, 32, 1, 'nofix_PASS_', '(?i)nofix ok!?');
INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (3, 33, 1, 'arm_PASS_', '(?i)tracker is activated!?');
INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (4, 34, 1, 'move_PASS_ _DISTANCE_', '(?i)move ok!?');
INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (5, 35, 1, 'disarm_PASS_', '(?i)tracker is deactivated!?');
INSERT INTO MessageFormats (_id, MessageTypeID, ModelID, MessageSendFormat, MessageResponseFormat) VALUES (6, 36, 1, 'nomove_PASS_', '(?i)nomove ok!?');
