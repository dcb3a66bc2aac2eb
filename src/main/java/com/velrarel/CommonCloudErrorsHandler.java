/*
 * Gives the app one shared place to react to cloud API errors. It is a process-wide singleton that
 * init must create once before getInstance is called, and each of them throws if the order is
 * broken. handle logs server-side error codes and, unless asked to stay quiet, opens
 * AlertDialogActivity with a localised title, message and OK button.
 */
package com.velrarel;

import android.content.Context;
import android.content.Intent;

import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.ui.activity.AlertDialogActivity;

import java.util.Arrays;

public class CommonCloudErrorsHandler {
    
    private final Context appContext;
    
    private static CommonCloudErrorsHandler instance;

    private CommonCloudErrorsHandler(Context appContext) {
        this.appContext = appContext;
    }
    
    /**
     * Takes the application context, which is kept for the life of the singleton; a second call
     * throws.
     */
    public static synchronized void init(Context appContext) {
        if (instance != null) {
            throw new RuntimeException("already initialized");
        }
        
        instance = new CommonCloudErrorsHandler(appContext);
    }
    
    public static synchronized CommonCloudErrorsHandler getInstance() {
        if (instance == null) {
            throw new RuntimeException("not initialized");
        }
        
        return instance;
    }

    public void handle(CloudApiError error) {
    	handle(error, false);
    }
    
    public void handle(CloudApiError error, boolean suppressDialog) {

    	// server side error codes that get logged
    	if (Arrays.asList(
    			CloudApiError.SERVER_ERROR,
    			CloudApiError.INVALID_RESPONSE_DATA_ERROR,
    			CloudApiError.RESOURCE_NOT_FOUND_ERROR)
    			.contains(error.code)) {
    		
    		MLog.error("CloudError", "Server response error", error);
    	}

    	// Suppressing skips the dialog only; logging above has already happened.
    	if(suppressDialog) {
    		return;
    	}
    	
        String errorTitle = appContext.getString(R.string.error);
        String errorMsg = appContext.getString(Utils.getCloudErrorMessage(error));
        
        Intent intent = new Intent(appContext, AlertDialogActivity.class);
        intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, errorTitle);
        intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, errorMsg);
        intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, appContext.getString(android.R.string.ok));
        // NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
        // reuses the dialog if it is already on top rather than stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appContext.startActivity(intent);
    }
    
}
