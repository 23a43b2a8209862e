/*
 * Wraps the app's SQLite database for the UI. open() must run before any other method, because
 * each one uses the handle it sets, and close() releases that handle through the helper. Each
 * reader runs one query, maps the cursor rows onto DBClasses objects and closes the cursor before
 * returning. When nothing matches, the single-row readers behave differently: getModelByID,
 * getCurrDevice and getDeviceByNumber return blank objects, while getMessageTypeByID,
 * getMessageByID and getMessageFormatByType return null. Message log rows with MessageTypeID -1
 * are the ones getUnknownMessages returns, and updateFeedbackMessages moves them to -2.
 */
package com.bridara.gpstrackercontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;
import com.bridara.gpstrackercontrol.DBClasses.MessageLog;
import com.bridara.gpstrackercontrol.DBClasses.MessageLogFields;
import com.bridara.gpstrackercontrol.DBClasses.MessageResponseFieldPosition;
import com.bridara.gpstrackercontrol.DBClasses.MessageType;
import com.bridara.gpstrackercontrol.DBClasses.Model;
import com.bridara.gpstrackercontrol.DBClasses.PositionMarker;

import java.util.ArrayList;
import java.util.List;

public class GPSTCDataSource {

	// Database fields
	private SQLiteDatabase database;
	private GPSTrackerControlDBHelper dbHelper;
	private static final String TAG = "GPSTC.GPSTCDataSource";
	
	public GPSTCDataSource(Context context) {
		dbHelper = new GPSTrackerControlDBHelper(context);
	}

	public void open() throws SQLException {
		// database stays null until this runs, and every query method below uses it.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Model> fetchAllModel()
	{
		List<Model> models = new ArrayList<Model>();

		// Returns all models sorted by name; an empty table gives an empty list.
		Cursor cur = database.query("Model", 
				new String[] {"_id", "ModelName"}, 
				null, 
				null, 
				null, 
				null, 
				"ModelName asc"
				); 
      
		if (cur.moveToFirst()) {
			do { 
				models.add(new Model(cur.getLong(0), cur.getString(1)));
			} while (cur.moveToNext());
		} 
		cur.close();

		return models; 
	}
	
	public Model getModelByID(long modelID)
	{
		// Returned unchanged when the id is unknown, so callers get a blank Model rather than
		// null.
		Model model = new Model();

		Cursor cur = database.query("Model", 
				new String[] {"_id", "ModelName", "Description"}, 
				"_id=?",
				new String[] {modelID+""},
				null,
				null, 
				null
				); 
      
		if (cur.moveToFirst()) {
			model.setId(cur.getLong(0));
			model.setModelName(cur.getString(1));
			model.setDescription(cur.getString(2));
		}
		cur.close();

		return model; 
	}
	
	public long saveDevice(Device device) {
		ContentValues values = new ContentValues();
		
		// Ids of zero or less are left out so the database assigns one. A positive id makes
		// replace overwrite the row with that _id; for example, id 5 rewrites device 5 instead of
		// adding a copy.
		if (device.getId() > 0) {
			values.put("_id", device.getId());
		}
		
		values.put("Name", device.getName());
		values.put("PhoneNumber", device.getPhoneNumber());
		values.put("Description", device.getDescription());
		values.put("Password", device.getPassword());
		values.put("ModelID", device.getModelID());
		
		// Returns the row id written, or -1 if the write failed.
		return database.replace("Device", null, values);
	}
	
	public Device getCurrDevice() {
		Device currDevice = new Device();

		// The current device is the one with the highest _id; with no devices, the blank Device is
		// returned.
		Cursor cur = database.query("Device", 
				new String[] {
						"_id",
						"Name", 
						"PhoneNumber", 
						"Description", 
						"Password", 
						"ModelID"
							}, 
				null, 
				null, 
				null,
				null,
				"_id desc"
				); 
      
		if (cur.moveToFirst()) {
			currDevice.setId(cur.getLong(0));
			currDevice.setName(cur.getString(1));
			currDevice.setPhoneNumber(cur.getString(2));
			currDevice.setDescription(cur.getString(3));
			currDevice.setPassword(cur.getString(4));
			currDevice.setModelID(cur.getLong(5));
		}
		cur.close();

		return currDevice; 
	}

	public Device getDeviceByNumber(String number) {
		Device currDevice = new Device();

		// If several devices share the number, the one with the highest _id wins.
		Cursor cur = database.query("Device", 
				new String[] {
						"_id",
						"Name", 
						"PhoneNumber", 
						"Description", 
						"Password", 
						"ModelID"
							}, 
				"PhoneNumber=?", 
				new String[] {number},
				null, 
				null, 
				"_id desc"
				); 
      
		if (cur.moveToFirst()) {
			currDevice.setId(cur.getLong(0));
			currDevice.setName(cur.getString(1));
			currDevice.setPhoneNumber(cur.getString(2));
			currDevice.setDescription(cur.getString(3));
			currDevice.setPassword(cur.getString(4));
			currDevice.setModelID(cur.getLong(5));
		}
		cur.close();

		return currDevice; 
	}
	
	public List<MessageFormat> fetchResponseMessageFormats(long modelID) {
		List<MessageFormat> MessageFormats = new ArrayList<MessageFormat>();
		
		// The MessageResponseFormat NOT NULL test leaves out formats that have no response
		// pattern.
		Cursor cur = database.query("MessageFormats", 
				new String[] {
						"_id",
						"MessageTypeID", 
						"MessageSendFormat", 
						"MessageResponseFormat", 
						"ModelID"
							}, 
				"ModelID = ? AND MessageResponseFormat NOT NULL", 
				new String[] {
						modelID+""
						}, 
				null, 
				null, 
				null
				); 
      
		if (cur.moveToFirst()) {
			do { 
				// The constructor takes id, type, model, send, response, so column 4 (ModelID) is
				// passed third.
				MessageFormats.add(new MessageFormat(
						cur.getLong(0), // _ID
						cur.getLong(1), // MessageTypeID
						cur.getLong(4), // modelID
						cur.getString(2), // MessageSendFormat
						cur.getString(3) // MessageResponseFormat
				));
			} while (cur.moveToNext());
		} 
		cur.close();

		return MessageFormats; 
	}
	
	public MessageType getMessageTypeByID(long id) {		
		MessageType messageType = null;

		Cursor cur = database.query("MessageTypes", 
				new String[] {
						"_id", 
						"Name",
						"Description",
						"LocationUpdate"
							}, 
				"_id=?", 
				new String[] {id+""},
				null, 
				null, 
				null
				); 
      
		// LocationUpdate is stored as an integer and counts as true only when it equals 1.
		if (cur.moveToFirst()) {
			messageType = new MessageType(
					cur.getLong(0),
					cur.getString(1),
					cur.getString(2),
					cur.getInt(3) == 1
			);
		} 
		cur.close();

		return messageType; 
	}
	
	public List<MessageResponseFieldPosition> getMessageResponseFieldPositionByMessageFormatID(long messageFormatID) {		
		List<MessageResponseFieldPosition> MessageResponseFieldPositions = new ArrayList<MessageResponseFieldPosition>();

		Cursor cur = database.query("MessageResponseFieldPositions", 
				new String[] {
						"_id", 
						"MessageFormatID",
						"MessageResponseFieldTypeID",
						"Position"
							}, 
				"MessageFormatID = ?", 
				new String[] {messageFormatID + ""}, 
				null, 
				null, 
				null
				); 
      
		if (cur.moveToFirst()) {
			do { 
				MessageResponseFieldPositions.add(new MessageResponseFieldPosition(
					cur.getLong(0),
					cur.getLong(1),
					cur.getLong(2),
					cur.getLong(3)
				));
			} while (cur.moveToNext());
		} 
		cur.close();

		return MessageResponseFieldPositions; 
	}
	
	public long saveMessageLog(MessageLog log) {
		ContentValues values = new ContentValues();
		
		values.put("DeviceID", log.getDeviceID());
		values.put("MessageTypeID", log.getMessageTypeID());
		// Booleans are stored as 0 or 1 and read back elsewhere with getInt(...) == 1.
		values.put("Received", toSQLiteBoolean(log.isReceived()));
		values.put("MessageText", log.getMessageText());
		values.put("Date", log.getDate());
		
		// No _id is put, so the database picks the row id. The returned id, or -1 on failure, is
		// the value the log's MessageLogFields rows need as MessageLogID, which getLatestPositions
		// joins on.
		return database.replace("MessageLog", null, values);
	}

	public long saveMessageLogFields(MessageLogFields mlf) {
		ContentValues values = new ContentValues();
		
		values.put("MessageLogID", mlf.getMessageLogID());
		values.put("MessageResponseFieldTypeID", mlf.getMessageResponseFieldTypeID());
		values.put("Value", mlf.getValue());
		
		return database.replace("MessageLogFields", null, values);
	}
	
	/**
	 * Returns null when no row has that id.
	 */
	public MessageLog getMessageByID(long id) {
		MessageLog messageLog = null;
		
		Cursor cur = database.query("MessageLog", 
				new String[] {
					"_id",
					"DeviceID",
					"MessageTypeID",
					"Received",
					"MessageText",
					"Date"
					}, 
				"_id=?", 
				new String[] {id+""},
				null, 
				null, 
				null
				);
		      
		if (cur.moveToFirst()) {
			messageLog = new MessageLog();
			messageLog.setId(cur.getLong(0));
			messageLog.setDeviceID(cur.getLong(1));
			messageLog.setMessageTypeID(cur.getLong(2));
			messageLog.setReceived(cur.getInt(3) == 1);
			messageLog.setMessageText(cur.getString(4));
			messageLog.setDate(cur.getLong(5));
		}
		cur.close();
		
		return messageLog;
	}
	
	public int getLastArmDisarmMessageLog(long deviceID) {
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables("MessageLog");

		// Only the newest received arm or disarm reply for the device counts. Rows with Received=0
		// are ignored, and sorting by Date descending with a limit of 1 keeps one row.
		String[] cols = {
				"MessageTypeID"
				};
		
		// Message type 33 is an arm response, 35 a disarm response
		Cursor cur = sqb.query(database, 
				cols, 
				"(MessageTypeID = 33 or MessageTypeID=35) and Received=1 and DeviceID=?", 
				new String[] {Long.toString(deviceID)}, 
				null, 
				null, 
				"MessageLog.Date desc",
				"1"
				);
		
		int retVal;
		if(cur.moveToFirst())
        {
        	retVal = cur.getInt(0);
        	cur.close();
	       	// Any other matched type, which the filter limits to 35, maps to DISARMED; no matching
	       	// row at all maps to UNKNOWN.
	       	if (retVal == 33) {
	    		retVal = ArmOptionDialog.ARMED_STATE;
	       	} else {
	       		retVal = ArmOptionDialog.DISARMED_STATE;
	       	}
        } else {
        	retVal = ArmOptionDialog.UNKNOWN_STATE;
        	cur.close();
        }
        return retVal;
	}
	
	public List<MessageLog> getUnknownMessages(long deviceID)
	{
		List<MessageLog> MessageLogs = new ArrayList<MessageLog>();

		// Rows already sent as feedback carry -2, so they are not returned again.
		Cursor cur = database.query("MessageLog", 
				new String[] {
					"_id",
					"DeviceID",
					"MessageTypeID",
					"Received",
					"MessageText",
					"Date"
					}, 
				"DeviceID=? and MessageTypeID=-1", 
				new String[] {deviceID+""},
				null, 
				null, 
				null
				);
      
		if (cur.moveToFirst()) {
			do { 
				MessageLog messageLog = new MessageLog();
				messageLog.setId(cur.getLong(0));
				messageLog.setDeviceID(cur.getLong(1));
				messageLog.setMessageTypeID(cur.getLong(2));
				messageLog.setReceived(cur.getInt(3) == 1);
				
				// Mask every digit in the message before it can be
				// sent as feedback
				String messageText = cur.getString(4);
				// For example, "LAT 51.50" becomes "LAT 11.11". Only the returned text changes;
				// the stored row keeps its digits.
				messageLog.setMessageText(messageText.replaceAll("[0-9]", "1"));
				
				messageLog.setDate(cur.getLong(5));
				MessageLogs.add(messageLog);
			} while (cur.moveToNext());
		} 
		cur.close();

		return MessageLogs;
	}
	
	/**
	 * Runs one update per id; an empty list changes nothing.
	 */
	public void updateFeedbackMessages(List<Long> ids) {
		ContentValues args = new ContentValues();
		args.put("MessageTypeID", -2);
		
		for (long id : ids) {
			// Setting -2 takes the row out of the -1 filter in getUnknownMessages.
			database.update("MessageLog", args, "_id=" + id, null);
		}
	}
	
	private int toSQLiteBoolean(boolean value) {
		int SQLiteBoolean = 0;
		
		if (value) {
			SQLiteBoolean = 1;
		}
		
		return SQLiteBoolean;
	}
	
	public List<PositionMarker> getLatestPositions(long deviceID, int count)
	{
		List<PositionMarker> markers = new ArrayList<PositionMarker>();

		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		// Each MessageLog row is joined to its field values and their field type names, so one
		// message yields one row per field.
		sqb.setTables("MessageLog" +
				" join MessageTypes on (" + 
				"MessageLog.MessageTypeID = " +
				"MessageTypes._id)" +
				" join MessageLogFields on (" + 
				"MessageLogFields.MessageLogID = " +
				"MessageLog._id)" +
				" join MessageResponseFieldTypes on (" + 
				"MessageResponseFieldTypes._id = " +
				"MessageLogFields.MessageResponseFieldTypeID)"
				);

		String[] cols = {
				"MessageResponseFieldTypes.Name",
				"MessageLogFields.Value",
				"MessageLog._id"
				};
		
		// The limit counts joined rows, not positions: with two rows per message, a count of 10
		// gives at most 5 markers.
		Cursor cur = sqb.query(database, 
				cols, 
				"MessageTypes.LocationUpdate = 1 AND " +
				"MessageLog.DeviceID = ? AND " +
				"(MessageResponseFieldTypes.Name='Lat' OR " +
				"MessageResponseFieldTypes.Name='Lon')", 
				new String[] {Long.toString(deviceID)}, 
				null, 
				null, 
				"MessageLog.Date desc", Integer.toString(count)
				);
		
		long mlID;
		float lat = 0;
		float lon = 0;
		// Rows are consumed in pairs, on the basis that the Lat and Lon of one message come next
		// to each other. For example, rows (Lat, 51.5, 9), (Lon, -0.1, 9), (Lat, 51.4, 8), (Lon,
		// -0.2, 8) give markers (9, 51.5, -0.1) and (8, 51.4, -0.2).
		if (cur.moveToFirst()) {
			do {
				// Both coordinates are reset on each pass. A last row with no partner therefore
				// yields a marker whose other coordinate is 0.
				lat=0;
				lon=0;

				// The marker takes its id from the first row of the pair.
				mlID = cur.getLong(2);

				// Values are stored as text and must parse as a float, or parseFloat throws
				// NumberFormatException.
				float tmpVal = Float.parseFloat(cur.getString(1));
				
				if (cur.getString(0).equals("Lat"))
				{
					lat = tmpVal;
				} else {
					lon = tmpVal;
				}

				// The second row holds the other coordinate of the same position
				if (cur.moveToNext()) {
					tmpVal = Float.parseFloat(cur.getString(1));
					if (cur.getString(0).equals("Lat"))
					{
						lat = tmpVal;
					} else {
						lon = tmpVal;
					}
				}
				// Add PositionMarker for mapping
				markers.add(new PositionMarker(
						mlID,
						lat,
						lon
						));
				Log.i(TAG,"MARKER ID"+mlID+" LAT "+lat+" LON "+lon);
			} while (cur.moveToNext());
		} 
		cur.close();
		
		return markers;
	}

	public MessageFormat getMessageFormatByType(String messageTypeName, long modelID)
	{
		MessageFormat mf;

		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		// Formats are matched by the message type's Name, such as ARM or DISARM, together with the
		// device model.
		sqb.setTables("MessageFormats" +
				" join MessageTypes on (" + 
				"MessageFormats.MessageTypeID = " +
				"MessageTypes._id)"
				);

		String[] cols = {
				"MessageFormats._id",
				"MessageFormats.ModelID",
				"MessageFormats.MessageTypeID",
				"MessageFormats.MessageSendFormat",
				"MessageFormats.MessageResponseFormat"
				};
		
		Cursor cur = sqb.query(database, 
				cols, 
				"MessageTypes.Name = ? AND " +
				"MessageFormats.ModelID = ?", 
				new String[] {messageTypeName, Long.toString(modelID)}, 
				null, 
				null, 
				null 
				);

		// If several formats match, the first row returned is used; if none match, the result is
		// null.
		if(cur.moveToFirst()) {
       		// The columns are selected as id, model, type, so type (column 2) and model (column 1)
       		// are swapped into the constructor's type-then-model order.
       		mf = new MessageFormat(
       				cur.getLong(0), 
       				cur.getLong(2), 
       				cur.getLong(1), 
       				cur.getString(3), 
       				cur.getString(4)
       		);
       		
       		cur.close();
        } else {
        	mf = null;
        	cur.close();
        }

		return mf;
	}
}
