package com.valvovo.flashlight.util;

public class CameraOpenException extends Exception {
}
