/*
 * Declares an empty FileProvider subclass, so it keeps all FileProvider behaviour unchanged.
 */
package com.dalrerel.cloudcoach.utils

import androidx.core.content.FileProvider

class MyProvider : FileProvider() {
}
