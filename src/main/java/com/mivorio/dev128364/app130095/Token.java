/*
 * An empty class whose private constructor is opened through a byte-taking one.
 */
package com.mivorio.dev128364.app130095;

public final class Token
{

    private Token()
    {
    }

    Token(byte unused)
    {
        this();
    }
}
