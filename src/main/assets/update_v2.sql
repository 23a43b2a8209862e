INSERT INTO Model (_id, ModelName, Description) VALUES (1, 'TK102', 'TK102 and compatible trackers');

INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (31, 'TRACKING_SET', 'Location update', 1);
INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (32, 'TRACKING_CANCEL', 'Location updates cancelled', 0);
INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (33, 'ARM', 'Tracker armed', 0);
INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (34, 'MOVEMENT_SET', 'Movement alarm set', 0);
INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (35, 'DISARM', 'Tracker disarmed', 0);
INSERT INTO MessageTypes (_id, Name, Description, LocationUpdate) VALUES (36, 'MOVEMENT_CANCEL', 'Movement alarm cancelled', 0);

INSERT INTO MessageResponseFieldTypes (_id, Name) VALUES (1, 'Lat');
INSERT INTO MessageResponseFieldTypes (_id, Name) VALUES (2, 'Lon');
