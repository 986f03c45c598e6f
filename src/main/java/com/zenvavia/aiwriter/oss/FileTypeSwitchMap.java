/*
 * Maps each FileType constant's ordinal to a case number: DOT_FILE to 1, AUDIO_FILE to 2 and
 * IMG_FILE to 3. The same numbers fill two identical tables once in the static initializer, and
 * any other constant reads 0.
 */
package com.zenvavia.aiwriter.oss;

import com.zenvavia.aiwriter.constants.FileType;

public final class FileTypeSwitchMap {
    /**
     * The table is sized by FileType.values().length, so every ordinal is a valid index and
     * lookups take the form table[type.ordinal()].
     */
    public static final int[] $SwitchMap$com$zenvavia$aiwriter$constants$FileType = new int[FileType.values().length];
    public static final int[] $SwitchMap$com$zenvavia$aiwriter$constants$FileType$;

    static {
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType[FileType.DOT_FILE.ordinal()] = 1;
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType[FileType.AUDIO_FILE.ordinal()] = 2;
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType[FileType.IMG_FILE.ordinal()] = 3;
        // The second table is a final field with no initializer, so it has to be assigned exactly
        // once here before it is filled.
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType$ = new int[FileType.values().length];
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType$[FileType.DOT_FILE.ordinal()] = 1;
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType$[FileType.AUDIO_FILE.ordinal()] = 2;
        $SwitchMap$com$zenvavia$aiwriter$constants$FileType$[FileType.IMG_FILE.ordinal()] = 3;
    }
}
