/*
 * Gson TypeToken subclass that captures MediaModel's generic type for deserialization.
 */
package com.garlavan.app.ui.player

import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.MediaModel

class MediaModelTypeToken : TypeToken<MediaModel>()
