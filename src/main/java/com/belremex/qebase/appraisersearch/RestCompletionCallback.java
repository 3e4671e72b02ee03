/*
 * Adapts a REST callback to an OnHandlerCompletion: it names the type the answer is read as and
 * forwards success and failure to the completion. Calls expecting no body use the one-argument
 * constructor, which reads the answer as Void.
 */
package com.belremex.qebase.appraisersearch;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;

/**
 * Hands a REST call's answer on to a handler completion.
 */
class RestCompletionCallback<T> extends BaseCCCAPIRequestCallback<T> {
    private final OnHandlerCompletion<T, RESTErrorResponse> completion;
    /**
     * Null means the call has no result body.
     */
    private final Class<T> type;

    RestCompletionCallback(OnHandlerCompletion<T, RESTErrorResponse> completion) {
        this(completion, null);
    }

    RestCompletionCallback(OnHandlerCompletion<T, RESTErrorResponse> completion, Class<T> type) {
        this.completion = completion;
        this.type = type;
    }

    @Override
    public TypeReference<T> getSuccessTypeReference() {
        // T is a type variable here, so the anonymous class can't capture a concrete type;
        // overriding getType supplies the class given at construction instead.
        return new TypeReference<T>() {
            @Override
            public Type getType() {
                // With no class given, as for an assignment update, the answer is read as Void.
                return type == null ? Void.class : type;
            }
        };
    }

    @Override
    public void onSuccess(T result) {
        completion.onSuccess(result);
    }

    @Override
    public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
        // Only the error response reaches the completion; the status code and the throwable are
        // dropped.
        completion.onFailure(errorResponse);
    }
}
