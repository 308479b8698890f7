package com.valvovo.flashlight.util;

public class NoLedException extends Exception {
}
