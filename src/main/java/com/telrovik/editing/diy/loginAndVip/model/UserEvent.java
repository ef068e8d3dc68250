package com.telrovik.editing.diy.loginAndVip.model;

/**
 * Posted when the signed-in user or its VIP state changes.
 */
public class UserEvent {
}
