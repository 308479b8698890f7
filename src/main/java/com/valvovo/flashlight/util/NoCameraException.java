package com.valvovo.flashlight.util;

public class NoCameraException extends Exception {
}
