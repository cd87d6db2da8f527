package com.renvinor.player.loja.util

import android.app.Activity
import android.widget.Toast

/** Toast curto. */
fun Activity.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
