package com.belremex.sdk.android.services.persistence;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Objects stored under string keys, one file per key in the app's files directory, so they outlive
 * the process. Each value is written as JSON of its fields with the class names of its non-final
 * parts, so it comes back as the same classes: a stored ArrayList of a DTO is read back as an
 * ArrayList of that DTO.
 */
public class KeyValuePersistenceService {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfBaseType(Object.class).build(),
                    ObjectMapper.DefaultTyping.NON_FINAL);

    private final File directory;

    /**
     * The store named name: a folder of the app's files directory.
     */
    public KeyValuePersistenceService(Context context, String name) {
        directory = new File(context.getFilesDir(), "store/" + encode(name));
    }

    /**
     * Stores value under key, replacing what was there; a null value deletes the key.
     */
    public void save(String key, Object value) {
        if (value == null) {
            delete(key);
            return;
        }
        try {
            directory.mkdirs();
            File temp = new File(directory, encode(key) + ".tmp");
            Files.write(temp.toPath(), MAPPER.writerFor(Object.class).writeValueAsBytes(value));
            if (!temp.renameTo(file(key))) {
                throw new IOException("Cannot write " + file(key));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + key, e);
        }
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public <T> T find(String key, Class<T> type) {
        if (!exists(key)) {
            return null;
        }
        try {
            Object value = MAPPER.readValue(file(key), Object.class);
            return type.isInstance(value) ? type.cast(value) : MAPPER.convertValue(value, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + key, e);
        }
    }

    public boolean exists(String key) {
        return key != null && file(key).isFile();
    }

    public void delete(String key) {
        if (key != null) {
            file(key).delete();
        }
    }

    private File file(String key) {
        return new File(directory, encode(key));
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
