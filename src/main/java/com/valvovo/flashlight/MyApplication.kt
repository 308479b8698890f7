package com.valvovo.flashlight

import com.ralrotro.beautify.center.BTCApplication

class MyApplication : BTCApplication()
