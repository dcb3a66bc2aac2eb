/*
 * Unchecked exception for bad response data; Api maps it, as a cause, to
 * INVALID_RESPONSE_DATA_ERROR.
 */
package com.velrarel.cloud;

public class InvalidCloudDataException extends RuntimeException {

	public InvalidCloudDataException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidCloudDataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
