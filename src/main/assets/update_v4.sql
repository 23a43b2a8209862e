INSERT INTO MessageResponseFieldPositions (_id, MessageFormatID, MessageResponseFieldTypeID, Position) VALUES (1, 1, 1, 1);
INSERT INTO MessageResponseFieldPositions (_id, MessageFormatID, MessageResponseFieldTypeID, Position) VALUES (2, 1, 2, 2);
