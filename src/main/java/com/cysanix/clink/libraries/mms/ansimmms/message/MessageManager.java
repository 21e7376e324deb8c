/*
 * Declares an empty public class with no fields or methods.
 */
package com.cysanix.clink.libraries.mms.ansimmms.message;

public class MessageManager {

}
