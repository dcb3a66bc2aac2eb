/*
 * Hooks CloudManager uses to fetch the auth header and to report each request's outcome.
 */
package com.velrarel.cloud;

import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.CloudApiError;

public interface CloudManagerDelegate {
	/**
	 * 
	 * @return the authorization header with type
	 */
	String getAuthHeader();
	void onNewAuthData(AuthData data);
	void onError(CloudApiError error);
	void onSuccess(boolean isAuthenticatedRequest);
}
