/*
 * Wraps a string in an OkHttp request body with media type text/plain.
 */
package com.garmeria.entekhab.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TextBodyFactory {

    public static RequestBody createPlainTextBody(String plainText) {
        return RequestBody.create(MediaType.parse("text/plain"), plainText);
    }
}
