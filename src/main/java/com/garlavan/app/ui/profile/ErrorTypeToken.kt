/*
 * Gson token that keeps the full BaseErrorModel<ErrorUpdateProfile> generic type, so it survives
 * erasure at runtime.
 */
package com.garlavan.app.ui.profile

import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.BaseErrorModel

class ErrorTypeToken : TypeToken<BaseErrorModel<ErrorUpdateProfile>>()
