package com.google.android.gms.ads;

/**
 * Stand-in for the Play Services ads SDK's AdRequest (the SDK is not rebuilt here): an empty
 * request built by its Builder.
 */
public final class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
