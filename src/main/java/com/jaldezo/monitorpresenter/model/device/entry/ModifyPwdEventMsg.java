/*
 * Declares an empty class with no fields or methods, so only its type carries meaning.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

public class ModifyPwdEventMsg {
}
