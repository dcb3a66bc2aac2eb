/*
 * Gson target for an error body shaped as an object with an error field.
 */
package com.velrarel.cloud;

import com.velrarel.cloud.model.CloudApiError;

class ApiErrorEnclosure {
    public CloudApiError error;
}
