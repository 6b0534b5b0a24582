package com.meldalio.android.net;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a JSON number as seconds since the Unix epoch. For example, 1400000000 becomes a Date of
 * 1400000000000 ms.
 */
public class EpochSecondsDateDeserializer extends JsonDeserializer<Date>{

	@Override
	public Date deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		long value = jp.getLongValue();
        return new Date(value * 1000l);
	}

}
