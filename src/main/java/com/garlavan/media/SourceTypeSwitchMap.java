/*
 * A static table, filled once when the class loads, lets code branch on a PlayType through the
 * plain int values 1 to 3.
 */
package com.garlavan.media;

import app.media.session.MediaSessionManager.PlayType;

public final class SourceTypeSwitchMap {
  // Maps PlayType ordinals to switch case labels.
  public static final int[] $SwitchMap$app$media$session$MediaSessionManager$PlayType;


  static {
    // Sized to the number of enum constants, so every ordinal indexes within range. Any constant
    // not assigned below keeps the default 0.
    $SwitchMap$app$media$session$MediaSessionManager$PlayType =
            new int[PlayType.values().length];

    $SwitchMap$app$media$session$MediaSessionManager$PlayType[PlayType.PLAY_LIST.ordinal()] = 1;
    $SwitchMap$app$media$session$MediaSessionManager$PlayType[PlayType.ALBUM.ordinal()] = 2;
    $SwitchMap$app$media$session$MediaSessionManager$PlayType[PlayType.DOWNLOAD.ordinal()] = 3;
  }
}
