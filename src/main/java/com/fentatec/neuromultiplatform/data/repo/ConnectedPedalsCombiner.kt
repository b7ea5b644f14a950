/*
 * Lists direct pedals first, then each hub's connected pedals in hub order; duplicates are kept.
 */
package com.fentatec.neuromultiplatform.data.repo

internal fun combineConnectedPedals(
    pedals: List<PedalConnection>,
    hubs: List<HubConnection>
) = pedals + (hubs.flatMap(HubConnection::connectedPedals))
