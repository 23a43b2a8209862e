/*
 * Handles incoming SMS broadcasts by checking each message's sender against the stored tracker
 * devices, matching the text against that device model's response formats, and logging it with any
 * extracted fields. Each PDU is handled on its own, with a data source that is opened and then
 * closed at the end of that iteration. A message from a known device then either raises a
 * notification or, while MainActivity is in the foreground, is rebroadcast as a location or info
 * intent so the activity can react. In both cases the SMS broadcast is aborted so it goes no
 * further.
 */
package com.bridara.gpstrackercontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;
import com.bridara.gpstrackercontrol.DBClasses.MessageLog;
import com.bridara.gpstrackercontrol.DBClasses.MessageLogFields;
import com.bridara.gpstrackercontrol.DBClasses.MessageResponseFieldPosition;
import com.bridara.gpstrackercontrol.DBClasses.MessageType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver{
	
	private static final String TAG = "GPSTC.SMSBroadcastReceiver";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String description = "";
		long logID = -1;
		
		Log.i(TAG,"Intent recieved: " + intent.getAction());
		
		if (intent.getAction().equals(SMS_RECEIVED)){
			Bundle extras = intent.getExtras();
			// The "pdus" extra holds one raw PDU per message part, and each one is decoded and
			// processed separately below.
			Object[] smsExtra =(Object[]) extras.get("pdus");
				
			for(int i=0;i<smsExtra.length;i++){
				boolean locatingMessage = false, matchFound = false;
				SmsMessage sms = SmsMessage.createFromPdu((byte[])smsExtra[i]);
				
				GPSTCDataSource datasource = new GPSTCDataSource(context);
				datasource.open();
				
				Log.i(TAG, "Originator: " + sms.getOriginatingAddress() + "*");
				
				
				Device incomingDevice = datasource.getDeviceByNumber(sms.getOriginatingAddress());
				
				//Check incoming SMS is a tracker
				if (incomingDevice.getId()>0){
					Log.i(TAG,"Originator found in DB");					
					
					String messageBody = sms.getMessageBody();
					Log.i(TAG, "Message: " + messageBody);
					
					List <MessageFormat> MessageFormats = datasource.fetchResponseMessageFormats(incomingDevice.getModelID());
					
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					
					Log.i(TAG,"Found " + MessageFormats.size() + " message formats");
					
					// The first format whose regex matches the whole body wins, because matches()
					// needs a full match and the loop breaks. A format that would also match later
					// is never tried.
					for (MessageFormat mf:MessageFormats){
						Log.i (TAG, mf.getMessageResponseFormat());
						final Pattern pattern = Pattern.compile(mf.getMessageResponseFormat());
						final Matcher matcher = pattern.matcher(messageBody);
						
						if (matcher.matches()){
							Log.i(TAG,"MATCH");
							MessageType mt = datasource.getMessageTypeByID(mf.getMessageTypeID());
							locatingMessage = mt.isLocationUpdate();
							logID = LogMessage(datasource, incomingDevice.getId(), messageBody, mt, matcher, mf.getId(), sms.getTimestampMillis());
							
							builder.setContentTitle(mt.getDescription());
							Intent openIntent = new Intent(context, MainActivity.class);
							openIntent.putExtra("LogID", logID);
							openIntent.putExtra("mtID", mt.getId());
							openIntent.putExtra("mtDescription", mt.getDescription());
							description = mt.getDescription();
							
							// Request code 0 with FLAG_UPDATE_CURRENT means a later notification
							// rewrites the extras of the pending intent already shown, so tapping
							// it opens the latest LogID.
							PendingIntent pendingintent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(pendingintent);
							
							matchFound = true;
							break;
						}

						else{
							Log.i(TAG,"NO MATCH");
						}
					}
					if (!matchFound){
						
						// Unmatched messages are still stored, with message type -1 and format id
						// -1, so they appear in the log as unrecognised.
						logID = LogMessage(datasource, incomingDevice.getId(), messageBody, null, null, -1, sms.getTimestampMillis());
						Log.i(TAG,"No match found, message logged with ID: " + logID);
						
						builder.setContentTitle("Unrecognised message received");
						Intent openIntent = new Intent(context, MainActivity.class);
						openIntent.putExtra("LogID", logID);
						PendingIntent pendingintent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentIntent(pendingintent);
							
					}
					
					if (!MainActivity.isForeground){
						builder.setSmallIcon(R.drawable.notificationmessage);
						builder.setAutoCancel(true);
						builder.setContentText("Click to view in GPS Tracker Control");
						builder.setDefaults(Notification.DEFAULT_ALL);
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed id 1 makes each new notification replace the previous one
						// instead of stacking.
						mNotificationManager.notify(1, builder.build());
					}
					else{
						Intent sendintent;
						
						if (locatingMessage){
							sendintent = new Intent (MainActivity.LOCATION_INTENT);
						}
						else{
							sendintent = new Intent (MainActivity.INFO_INTENT);
						}
						sendintent.putExtra("LogID", logID);
						sendintent.putExtra("mtDescription", description);
						context.sendBroadcast(sendintent);
					}
					// Only effective for an ordered broadcast; it stops lower-priority receivers,
					// such as other SMS apps, from also getting tracker messages.
					abortBroadcast();
				}
				datasource.close();
			}
		}
	}

	
	/**
	 * Saves the message log row first, because its generated id is the key for each field row.
	 * Each field position gives a regex group number whose captured text is stored under its field
	 * type. For example, with the format "(\d+),(\d+)" and the body "12,34", position 2 stores
	 * "34". Groups that did not take part in the match give null and are skipped. Returns the log
	 * id, or -1 if the save did not yield a positive id, in which case no fields are written.
	 */
	public long LogMessage (GPSTCDataSource datasource, long deviceID, String message, MessageType mt, Matcher m, long messageFormatID, long timestamp){
		List<MessageResponseFieldPosition> fieldPositions = datasource.getMessageResponseFieldPositionByMessageFormatID(messageFormatID);
		Log.i(TAG,"Found " + fieldPositions.size() + " fields for MesageFormatID " + messageFormatID);
		
		MessageLog messageLog = new MessageLog();
		messageLog.setReceived(true);
		messageLog.setMessageText(message);
		
		messageLog.setDeviceID(deviceID);
		if (mt!=null){
			messageLog.setMessageTypeID(mt.getId());
		}
		else{
			messageLog.setMessageTypeID(-1);
		}
		
		messageLog.setDate(timestamp);

		messageLog.setId(datasource.saveMessageLog(messageLog)); 
			
		if (messageLog.getId()>0){
			for (MessageResponseFieldPosition fieldPosition:fieldPositions){
				String value = m.group((int) fieldPosition.getPosition());
				Log.i(TAG, fieldPosition.getMessageResponseFieldTypeID() + " " + value);
				if (value!=null){
					MessageLogFields mlf = new MessageLogFields();
					mlf.setMessageLogID(messageLog.getId());
					mlf.setMessageResponseFieldTypeID(fieldPosition.getMessageResponseFieldTypeID());
					mlf.setValue(value);
					datasource.saveMessageLogFields(mlf);
				}
			}
			return messageLog.getId();
		}
		else{
			return -1;
		}
		
	}
}
