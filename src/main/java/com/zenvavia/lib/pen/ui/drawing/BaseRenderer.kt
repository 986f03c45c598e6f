/*
 * Declares an empty abstract base class that SmoothRenderer extends; it adds no members.
 */
package com.zenvavia.lib.pen.ui.drawing

abstract class BaseRenderer {


}
