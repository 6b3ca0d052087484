/*
 * Holds lookup tables that turn StorageError and RepeatMode constants into case numbers 1 to 3,
 * indexed by each constant's ordinal. Example: StorageError.ERROR_LOADING's slot holds 2.
 */
package com.mivorio.dev128364.app130095;

final class SwitchMapHolder
{
    /**
     * Sized by values().length so every ordinal has a slot; slots never assigned stay 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev128364$app130095$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev128364$app130095$RepeatMode;

    static
    {
        // Each entry is set in its own try, so if a constant does not exist at run time, the
        // NoSuchFieldError leaves only that slot at 0 and the class still loads.
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev128364$app130095$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev128364$app130095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
