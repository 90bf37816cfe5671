/*
 * Validates a JSON document against a JSON Schema using the fge json-schema-validator library and
 * turns every failure into a PIKSException. validate returns true only on success. When either
 * text cannot be parsed or the schema cannot be processed, the error is logged and a generic
 * INVALID_MANIFEST exception is thrown. When validation fails, processValidationError picks an
 * error code from the first report message and throws.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

import java.io.IOException;
import java.util.Iterator;

/**
 * A JSONSchemaValidator class to validate JSON Documents against JSON Schema
 * 
 */
public final class JSONSchemaValidator {

    private JSONSchemaValidator() {
    }

    /**
     * Validate which takes two String arguments and validates Json objects
     * 
     * @param jsonData
     *            takes String object as first argument
     * @param jsonSchema
     *             takes String object as second argument
     * @return boolean value true if JSON Object is successfully validated
     *
     * @throws PIKSException
     *             if the JSON Object can not be validated
     */
    public static boolean validate(String jsonData, String jsonSchema)
            throws PIKSException {
        // report stays null if any step below throws, which leads to the generic exception further
        // down.
        ProcessingReport report = null;
        boolean result = false;
        try {
            JsonNode schemaNode = JsonLoader.fromString(jsonSchema);
            JsonNode data = JsonLoader.fromString(jsonData);
            JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
            JsonSchema schema = factory.getJsonSchema(schemaNode);
            report = schema.validate(data);
        } catch (JsonParseException e) {
            Log.d("JsonParseException", e.getMessage());
        } catch (ProcessingException e) {
            Log.d("ProcessingException", e.getMessage());
        } catch (IOException e) {
            Log.d("IOException", e.getMessage());
        }

        if (report != null) {
            if (report.isSuccess()) {
                result = report.isSuccess();
            } else {
                // This call does not return normally, so the generic exception below is reached
                // only when no report was produced.
                processValidationError(report);
            }
        }

        if (!result) {
            // Reached when parsing or schema processing failed; the message text is fixed whatever
            // the cause.
            throw new PIKSException("Items field null",
                    PIKSException.INVALID_MANIFEST, null, null);
        }

        return result;
    }

    private static void processValidationError(ProcessingReport report)
            throws PIKSException {
        int errorCode = PIKSException.INVALID_MANIFEST;
        Iterator<ProcessingMessage> iter = report.iterator();
        // Only the first message in the report decides the error code.
        ProcessingMessage pm = iter.next();
        ProcessingException exception = pm.asException();
        String message = exception.getMessage();
        String shortMessage = exception.getShortMessage();
        // The checks run in this order and the first substring found wins: a message mentioning
        // "/items/0/url" yields INVALID_MANIFEST_INVALID_ITEMURL because "/url" is tested before
        // "/items", and anything unmatched keeps INVALID_MANIFEST.
        if (message.contains("/identifier")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_IDENTIFIER;
        }else if (message.contains("/mimeType")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_ITEMMIMETYPE;
        }else if (message.contains("/type")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_ITEMTYPE;
        }else if (message.contains("/url")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_ITEMURL;
        }else if (message.contains("/name")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_NAME;
        } else if (message.contains("/items")) {
            errorCode = PIKSException.INVALID_MANIFEST_INVALID_ITEMS;
        }
        // The short message becomes the exception text, while the full message was used only for
        // matching.
        throw new PIKSException(shortMessage, errorCode, null,
                null);
    }
}
