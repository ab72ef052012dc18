/*
 * Routes an incoming edit request to the editor screen. It reads the intent's action and builds an
 * intent for CaptureEdit, or for the nested CaptureEditForTablet class when the R.bool.tablet
 * resource is true. It copies over the data URI, the MIME type and any extras that action needs,
 * then starts the editor. ICON, DESIGN, CALL_DRAW and GALLERY start the editor in a separate task,
 * and this activity finishes at once. MESSAGE and EMAIL start it in the same task for a result,
 * and onActivityResult passes the returned URI back to this activity's caller before finishing.
 */
package com.almero.app.skyquicknote.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.UtilLog;

public class CaptureStart extends Activity {
	/**
	 * Request codes given to startActivityForResult. onActivityResult switches on them, but only
	 * MESSAGE and EMAIL have a case there, so a result that arrives with ICON or DESIGN is
	 * ignored.
	 */
	private interface CallActivity {
		public final static int ICON = 0;
		public final static int DESIGN = 1;		
		public final static int MESSAGE = 2;		
		public final static int EMAIL = 3;		
	}
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        UtilLog.e( "");
        String action = intent.getAction();
        Uri savedUri = intent.getData();
        
        // The action picks exactly one branch. A null action, or one that matches none of the six
        // constants, starts nothing and goes straight to finish().
        if( action != null && action.equals(CaptureConst.ACTION_EDIT_ICON) ){
            Intent iEdit;
            // Every branch repeats this phone/tablet choice, reading the boolean resource each
            // time.
            if(getResources().getBoolean(R.bool.tablet) ) {
                iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
            } else {
                iEdit = new Intent(this, CaptureEdit.class );    
            }
            iEdit.setAction(CaptureConst.ACTION_EDIT_ICON);
            
        	iEdit.setDataAndType(savedUri, intent.getType());        	
            // NEW_TASK with MULTIPLE_TASK puts the editor in a task of its own even if one already
            // exists, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list. This
            // activity finishes right after, so nothing here waits on the editor.
            iEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(iEdit, CallActivity.ICON);            
            
        } else if( action != null && action.equals(CaptureConst.ACTION_EDIT_DESIGN) ){
            Intent iEdit;
            if(getResources().getBoolean(R.bool.tablet) ) {
                iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
            } else {
                iEdit = new Intent(this, CaptureEdit.class );    
            }
            iEdit.setAction(CaptureConst.ACTION_EDIT_DESIGN);
            
            iEdit.setDataAndType(savedUri, intent.getType());           
            // Width and height are copied through as ints and default to 0 when the caller did not
            // supply them.
            iEdit.putExtra( "width", intent.getIntExtra( "width", 0));
            iEdit.putExtra( "height", intent.getIntExtra( "height", 0));
            iEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(iEdit, CallActivity.DESIGN);
        } else if( action != null && action.equals(CaptureConst.ACTION_EDIT_CALL_DRAW) ){
            Intent iEdit;
            if(getResources().getBoolean(R.bool.tablet) ) {
                iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
            } else {
                iEdit = new Intent(this, CaptureEdit.class );    
            }
            UtilLog.e( "");
            iEdit.setAction(CaptureConst.ACTION_EDIT_CALL_DRAW);
            
            iEdit.setDataAndType(savedUri, intent.getType());

            // A missing PhoneNumber extra is forwarded as null.
            String strPhoneNum = intent.getStringExtra( "PhoneNumber");
            iEdit.putExtra( "PhoneNumber", strPhoneNum);
            
            iEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            // Started without a request code, so the editor sends no result back to this activity.
            startActivity(iEdit);
            
        } else if( action != null && action.equals(CaptureConst.ACTION_EDIT_MESSAGE) ){
            Intent iEdit;
            if(getResources().getBoolean(R.bool.tablet) ) {
                iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
            } else {
                iEdit = new Intent(this, CaptureEdit.class );    
            }
            
            UtilLog.e( "");
            
            iEdit.setAction(CaptureConst.ACTION_EDIT_MESSAGE);
            iEdit.setDataAndType(savedUri, intent.getType());
            
            // In this task, without NEW_TASK, so the editor's result comes back here.
            iEdit.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(iEdit, CallActivity.MESSAGE);
            // onActivityResult finishes when the editor returns.
            return;
            
        } else if( action != null && action.equals(CaptureConst.ACTION_EDIT_EMAIL) ){
            Intent iEdit;
                if(getResources().getBoolean(R.bool.tablet) ) {
                    iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
                } else {
                    iEdit = new Intent(this, CaptureEdit.class );    
                }
            UtilLog.e( "");
            iEdit.setAction(CaptureConst.ACTION_EDIT_EMAIL);
            iEdit.setDataAndType(savedUri, intent.getType());
            
            // In this task, without NEW_TASK, so the editor's result comes back here.
            iEdit.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(iEdit, CallActivity.EMAIL);
            // onActivityResult finishes when the editor returns.
            return;
            
        } else if( action != null && action.equals(CaptureConst.ACTION_EDIT_GALLERY) ){
            Intent iEdit;
            if(getResources().getBoolean(R.bool.tablet) ) {
                iEdit = new Intent(this, CaptureEdit.CaptureEditForTablet.class );
            } else {
                iEdit = new Intent(this, CaptureEdit.class );    
            }
            UtilLog.e( savedUri + " " + intent.getType() );
            iEdit.setAction(CaptureConst.ACTION_EDIT_GALLERY);
            
            String mimetype = intent.getType();
            if ( mimetype != null && (mimetype.contentEquals( "image/png" ) 
                    || mimetype.contentEquals( "image/jpeg" )
                    || mimetype.contentEquals( "image/jpg" )) ) {
                mimetype = "image/*";
            }
            iEdit.setDataAndType(savedUri, mimetype);        
            iEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            iEdit.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(iEdit);
        }
        
        // Runs on every path but MESSAGE and EMAIL, including when no action matched.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilLog.e( " ");
        switch (requestCode) {
            case CallActivity.MESSAGE: {
                    if (resultCode == RESULT_OK) {
                        Intent intent = new Intent();
                        intent.setData( data.getData());
                        setResult(RESULT_OK, intent);
                        UtilLog.e( " " +  intent.getData() );
                    }
                    finish();
                }
                break;
            case CallActivity.EMAIL: {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.setData( data.getData());
                    setResult(RESULT_OK, intent);
                    UtilLog.e( " " +  intent.getData() );
                }
                finish();
            }
            break;
        }
    }
}
