/*
 * Gson token for BaseErrorModel<String>, used to read error bodies that carry a plain text
 * message.
 */
package com.garlavan.app.ui.profile

import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.BaseErrorModel

class MessageTypeToken : TypeToken<BaseErrorModel<String>>()
