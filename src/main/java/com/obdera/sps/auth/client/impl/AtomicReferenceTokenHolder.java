/*
 * Keeps the token in an AtomicReference, so threads see each set or drop without locking; a null
 * value means no token is held and makes AuthHttpClient fetch one.
 */
package com.obdera.sps.auth.client.impl;

import com.obdera.sps.auth.client.TokenHolder;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicReferenceTokenHolder implements TokenHolder {
    private final AtomicReference<String> holder = new AtomicReference<>();

    /**
     * expiresIn is ignored; the token is kept until dropToken is called.
     */
    @Override
    public void setToken(long expiresIn, String token) {
        holder.set(token);
    }

    @Override
    public void dropToken() {
        holder.set(null);
    }

    @Override
    public String getToken() {
        return holder.get();
    }
}
