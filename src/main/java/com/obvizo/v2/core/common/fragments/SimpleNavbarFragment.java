/*
 * Gives a section's screen its navbar and the containers its content goes in. createBundle stores
 * the section id and subsection index as arguments, and onCreate reads them back. onCreateView
 * then inflates the shared layout and keeps its content and overlay containers. It also builds the
 * navbar from those arguments, so createBundle must run before the fragment is created for the id
 * to reach the navbar. onViewCreated subscribes the onScreenStateChanged hook to the section's
 * screen state for as long as the view lives.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/** A section's screen under its navbar: subclasses inflate their layout into getContentView(). */
public abstract class SimpleNavbarFragment extends Fragment {

	/**
	 * Keys of the argument Bundle, written by createBundle and read in onCreate.
	 */
	private static final String ARG_SECTION_ID = "sectionId";
	private static final String ARG_SUBSECTION_INDEX = "subsectionIndex";

	protected String mSectionId;
	/**
	 * -1 means no subsection: the value before onCreate runs and the one read when the arguments
	 * lack the key.
	 */
	protected int mSubsectionIndex = -1;
	protected CommonNavbar mNavbar;
	/** Over everything, for a full-screen view such as a playing video. */
	protected ViewGroup mOverlayContainer;
	private ViewGroup mContentView;

	/**
	 * Arguments are kept by the framework across recreation, so the section survives a
	 * configuration change; call this before the fragment is added.
	 */
	public void createBundle(String sectionId, int subsectionIndex) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SECTION_ID, sectionId);
		arguments.putInt(ARG_SUBSECTION_INDEX, subsectionIndex);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mSectionId stays null and mSubsectionIndex -1, and both are passed as
		// such to the navbar and the screen state.
		if (getArguments() != null) {
			mSectionId = getArguments().getString(ARG_SECTION_ID);
			mSubsectionIndex = getArguments().getInt(ARG_SUBSECTION_INDEX, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.simple_navbar_fragment, container, false);
		mContentView = view.findViewById(R.id.simple_navbar_content);
		mOverlayContainer = view.findViewById(R.id.simple_navbar_overlay);
		// mSectionId must already be set here, which holds when onCreate found arguments.
		mNavbar = NavbarUtils.generateNavbar(requireActivity(), mSectionId, mSubsectionIndex, true, false,
				view.findViewById(R.id.simple_navbar_container));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bound to the view's lifecycle, not the fragment's, so the observer goes away with the
		// view and LiveData hands the latest state again when a new view subscribes.
		InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), this::onScreenStateChanged);
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	/** The space to leave free at the screen's edges has changed. */
	protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
	}

	protected boolean isNavbarCollapsed() {
		return false;
	}

	/** How far (px) the content scrolls before the navbar hides. */
	protected int getTemplateNavbarAnimationThreshold() {
		// With the default, the content scrolls by one collapsed navbar height of the section
		// before the navbar hides.
		return NavbarUtils.getCollapsedNavbarHeight(mSectionId);
	}
}
