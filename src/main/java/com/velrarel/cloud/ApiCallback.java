/*
 * Receives either the parsed result or a CloudApiError for one request.
 */
package com.velrarel.cloud;

import com.velrarel.cloud.model.CloudApiError;

public interface ApiCallback<T> {

	void success(T obj);

	void failure(CloudApiError error);
}
