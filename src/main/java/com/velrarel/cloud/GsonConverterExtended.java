/*
 * Extends Retrofit's Gson converter so each parsed response body is passed to the validator
 * registered for its exact type before Retrofit returns it.
 */
package com.velrarel.cloud;

import com.velrarel.cloud.validation.ModelValidator;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class GsonConverterExtended extends GsonConverter {
	private Map<Type, ModelValidator> modelValidators = new HashMap<>();


	public GsonConverterExtended(Gson gson) {
		super(gson);
	}

	public GsonConverterExtended(Gson gson, String charset) {
		super(gson, charset);
	}

	public void addModelValidators(ModelValidator... validators) {
		for (ModelValidator validator : validators) {
			// One validator per type; registering a second one for the same type replaces the
			// first.
			this.modelValidators.put(validator.getModelType(), validator);
		}
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		Object result = super.fromBody(body, type);

		// Only an exact Type match runs a validator, and other types return unvalidated; an
		// exception from validate propagates out of fromBody.
		for (Type modelType : modelValidators.keySet()) {
			if (modelType.equals(type)) {
				modelValidators.get(modelType).validate(result);
				break;
			}
		}

		return result;
	}

}
