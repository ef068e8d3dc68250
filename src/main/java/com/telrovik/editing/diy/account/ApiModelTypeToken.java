/*
 * Subclasses Gson's TypeToken so the ApiModel type is available at runtime.
 */
package com.telrovik.editing.diy.account;

import com.google.gson.reflect.TypeToken;
import com.telrovik.editing.diy.loginAndVip.model.ApiModel;

class ApiModelTypeToken extends TypeToken<ApiModel> {
}
