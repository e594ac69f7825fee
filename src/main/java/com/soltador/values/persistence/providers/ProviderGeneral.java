package com.soltador.values.persistence.providers;

public class ProviderGeneral {
    /**
     * Base name for the content provider authorities.
     */
    public static final String PROVIDER = "com.soltador.values.persistence.providers";
}
