/*
 * Relaunches the capture editor when a broadcast with the memo-call action arrives, passing on the
 * intent's data URI and MIME type. Intents that are null, have no action or carry another action
 * are ignored.
 */
package com.almero.app.skyquicknote.component.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.common.UtilLog;
import com.almero.app.skyquicknote.page.CaptureEdit;

public class AppStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if( intent != null )
		{
			UtilLog.e("");
			
			String action = intent.getAction();
			Uri androidTestImageUri = intent.getData();

			if( action != null )
			{
				if( action.equals(CaptureConst.MEMO_CALL_ACTION) )
				{	
					Intent test = new Intent();
					test.setAction("OUTOFMEMORYISSUETEST");
					context.sendBroadcast(test);
						
					Intent newint = new Intent(context, CaptureEdit.class);
					UtilLog.e("");
					newint.setAction(CaptureConst.MEMO_CALL_ACTION);
					newint.setDataAndType(androidTestImageUri, intent.getType());
					
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity; the other flags start a separate task kept out of recents.
					newint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					newint.addCategory(Intent.CATEGORY_LAUNCHER );
					context.startActivity( newint );
				}
			}
		}

	}

}
