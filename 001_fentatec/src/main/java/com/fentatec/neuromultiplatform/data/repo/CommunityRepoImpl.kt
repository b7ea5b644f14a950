package com.fentatec.neuromultiplatform.data.repo

/**
 * Number of items requested per page for community listings.
 */
private const val PAGER_PAGE_SIZE = 20
