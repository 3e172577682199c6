/*
 * Turns an incoming SMS broadcast into one text string for a listener: getMessagesFromIntent
 * builds SmsMessage objects from the raw PDUs, and onReceive joins their display bodies in order.
 * The listener sits in a static field, so it is shared by all instances and must be set before a
 * message arrives.
 */
package com.tellarix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsMessage;

/**
 * 短信监听器
 */
public class SMSReceiver extends BroadcastReceiver
{

	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public final static String TAG = "ImiChatSMSReceiver";
	private String msg_content;
	private static MessageListener mMessageListener;
	public interface MessageListener
	{
		public void onReceived(String message);
	}

	public final SmsMessage[] getMessagesFromIntent(Intent intent)
	{
		// Each pdus entry is one PDU byte array; a long message split into parts arrives as
		// several.
		Object pdusObj[] = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pdus = new byte[pdusObj.length][];
		for (int i = 0; i < pdusObj.length; i++)
		{
			pdus[i] = (byte[]) pdusObj[i];
		}
		byte[][] pdu = new byte[pdus.length][];
		int pduCount = pdu.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];
		for (int i = 0; i < pduCount; i++)
		{
			pdu[i] = pdus[i];
			msgs[i] = SmsMessage.createFromPdu(pdu[i]);
		}
		return msgs;

	}

	public void onReceive(Context context, Intent intent)
	{
		
			if (intent.getAction().equals(SMS_RECEIVED_ACTION))
			{
				SmsMessage[] messages = getMessagesFromIntent(intent);
				msg_content = "";
				for (SmsMessage message : messages)
				{					
					msg_content+=message.getDisplayMessageBody();
				}
				mMessageListener.onReceived(msg_content);
			}
		}
	 public void setOnReceivedMessageListener(MessageListener messageListener)  
	    {  
	        mMessageListener = messageListener;  
	    }  
}
