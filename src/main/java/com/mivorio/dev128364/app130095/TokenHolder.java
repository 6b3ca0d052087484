package com.mivorio.dev128364.app130095;

/**
 * Creates one Token when the class loads and shares it as INSTANCE.
 */
final class TokenHolder
{

    public static final Token INSTANCE = new Token((byte)0);

}
