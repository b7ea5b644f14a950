/*
 * Lists the three platforms the code tells apart: desktop, iOS, Android.
 */
package com.fentatec.neuromultiplatform.domain.entities

enum class PlatformType { DESKTOP, IOS, ANDROID }
