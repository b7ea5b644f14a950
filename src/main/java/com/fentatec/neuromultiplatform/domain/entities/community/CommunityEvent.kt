/*
 * Wraps a newly added memo, preset or pack in one sealed type, so a when over CommunityEvent can
 * cover all three cases without an else branch.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

import com.fentatec.neuromultiplatform.domain.entities.Memo
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack

/**
 * The id sits on the base class, so any event can be keyed without knowing its kind.
 */
sealed class CommunityEvent(val id: String) {
    class MemoAdded(id: String, val memo: Memo) : CommunityEvent(id)
    class PresetAdded(id: String, val preset: Preset) : CommunityEvent(id)
    class PackAdded(id: String, val pack: Pack) : CommunityEvent(id)
}
