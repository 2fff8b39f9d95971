package com.futuremind.recyclerviewfastscroll;

// A stand-in for the library recyclerviewfastscroll, which no registry here serves. Written from
// this app's calls: adapters/menu_adapter implements it.

/**
 * Implemented by an adapter whose list FastScroller drives. The title is shown in the bubble
 * while the scroller is dragged.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
