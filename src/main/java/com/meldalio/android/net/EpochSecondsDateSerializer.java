package com.meldalio.android.net;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

public class EpochSecondsDateSerializer extends JsonSerializer<Date> {

	@Override
	public void serialize(Date value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		// Integer division drops the milliseconds. For example, 1400000000999 ms is written as
		// 1400000000, so sub-second precision is lost on a round trip.
		long time = value.getTime() / 1000;
        jgen.writeNumber(time  );
	}

}
