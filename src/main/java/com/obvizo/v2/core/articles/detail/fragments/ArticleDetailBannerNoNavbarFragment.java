package com.obvizo.v2.core.articles.detail.fragments;

/** The banner article page for a screen without a navbar: its header image starts at the top of the screen. */
public class ArticleDetailBannerNoNavbarFragment extends ArticleDetailBannerFragment {
}
