package com.obvizo.v2.core.articles.detail.fragments;

/**
 * The banner article page with its infos: its premium sticker goes over the header image, and a
 * page without a header image and whose template has no title gets the title and the infos line
 * at its top.
 */
public class ArticleDetailBannerInfosFragment extends ArticleDetailBannerFragment {
}
