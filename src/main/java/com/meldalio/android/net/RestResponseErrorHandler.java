/*
 * Error handler for Spring REST calls that decides errors as DefaultResponseErrorHandler does and,
 * on error, first tries to read the body as a RestErrorWrapper with Jackson. A parsed RestError is
 * thrown inside DetailedRestException; otherwise a standard Spring exception is picked from the
 * status series.
 */
package com.meldalio.android.net;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meldalio.android.domain.RestError;
import com.meldalio.android.domain.wrapper.RestErrorWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

public class RestResponseErrorHandler extends DefaultResponseErrorHandler {

private static final String TAG = "RestResponseErrorHandler";

@Override
public void handleError(ClientHttpResponse response) throws IOException {
	HttpStatus statusCode = response.getStatusCode();
	String statusText = response.getStatusText();

	InputStream in = response.getBody();
	ObjectMapper mapper = new ObjectMapper();
	RestError error = null;
	// A body that cannot be parsed is only logged, and the code falls through to the generic
	// exceptions below.
	try {
		RestErrorWrapper errorWrapper = mapper.readValue(in, RestErrorWrapper.class);
		error = errorWrapper.getError();
	} catch (IOException e) {
		Log.e(TAG, "Error parsing error response.", e);
	}

	if (error != null) {
		throw new DetailedRestException(statusCode, statusText, error);
	} else {
		// 4xx gives HttpClientErrorException, 5xx gives HttpServerErrorException, and any other
		// series gives RestClientException.
		switch(statusCode.series()) {
			case CLIENT_ERROR:
				throw new HttpClientErrorException(statusCode, statusText);
			case SERVER_ERROR:
				throw new HttpServerErrorException(statusCode, statusText);
			default:
				throw new RestClientException("Unknown status code [" + statusCode + "]");
		}
	}
}

@Override
public boolean hasError(ClientHttpResponse response) throws IOException {
    return super.hasError(response);
}
}
