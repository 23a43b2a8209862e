CREATE TABLE Model (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    ModelName TEXT NOT NULL,
    Description TEXT
);

CREATE TABLE Device (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Name TEXT NOT NULL,
    PhoneNumber TEXT NOT NULL,
    Description TEXT,
    Password TEXT,
    ModelID INTEGER REFERENCES Model(_id)
);

CREATE TABLE MessageTypes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Name TEXT NOT NULL,
    Description TEXT,
    LocationUpdate INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE MessageFormats (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    MessageTypeID INTEGER REFERENCES MessageTypes(_id),
    ModelID INTEGER REFERENCES Model(_id),
    MessageSendFormat TEXT,
    MessageResponseFormat TEXT
);

CREATE TABLE MessageResponseFieldTypes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    Name TEXT NOT NULL
);

CREATE TABLE MessageResponseFieldPositions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    MessageFormatID INTEGER REFERENCES MessageFormats(_id),
    MessageResponseFieldTypeID INTEGER REFERENCES MessageResponseFieldTypes(_id),
    Position INTEGER NOT NULL
);

CREATE TABLE MessageLog (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    DeviceID INTEGER REFERENCES Device(_id),
    MessageTypeID INTEGER,
    Received INTEGER NOT NULL DEFAULT 0,
    MessageText TEXT,
    Date INTEGER
);

CREATE TABLE MessageLogFields (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    MessageLogID INTEGER REFERENCES MessageLog(_id),
    MessageResponseFieldTypeID INTEGER REFERENCES MessageResponseFieldTypes(_id),
    Value TEXT
);
