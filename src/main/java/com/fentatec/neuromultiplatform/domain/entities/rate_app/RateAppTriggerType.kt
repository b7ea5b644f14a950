/*
 * Six trigger kinds, matching RateAppRequestRepo's six increase methods.
 */
package com.fentatec.neuromultiplatform.domain.entities.rate_app

enum class RateAppTriggerType { PRESETS_PUBLISHED, FOLLOWINGS, BURNS, PACKS_SHARED, PRESETS_LIKED, SC_PLAYS }
