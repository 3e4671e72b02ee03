/*
 * Inflates the video chat footer and wires its terms and privacy text views to open the matching
 * legal document when tapped. Both handlers read the same string-resource flag: when it says
 * "true", LegalInfoActivity is started with an extra naming the document; otherwise a VIEW intent
 * opens the URL held in a string resource.
 */
package com.belremex.sdk.android.uivideochat.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.sdk.android.uivideochat.Constants;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.sdk.android.uivideochat.activity.LegalInfoActivity;

public class FooterFragment extends Fragment
{

    /**
     * The framework recreates fragments through this public no-argument constructor, so any setup
     * must go in lifecycle methods, not here.
     */
    public FooterFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_footer_videochat, container, false );

        // The same local is reused for the second text view once the first listener is set.
        TextView temp = (TextView) view.findViewById( R.id.termsTextView );
        temp.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                termsLink();
            }
        } );

        temp = (TextView) view.findViewById( R.id.privacyTextView );
        temp.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                privacyLink();
            }
        } );

        return view;
    }

    public void termsLink ()
    {
        // The flag is lower-cased and trimmed before comparing, so " TRUE " picks the in-app
        // screen; any other value, including an empty string, falls through to the browser branch.
        if (getString( R.string.terms_privacy_support_as_activity ).toLowerCase().trim().equals( "true" ))
        {
            Intent intent = new Intent( getActivity(), LegalInfoActivity.class );
            // The extra tells LegalInfoActivity which document to show; privacyLink sends
            // START_LEGAL_FOR_PRIVACY under the same key.
            intent.putExtra( Constants.LEGAL_ACTIVITY_INTENT_KEY, Constants.START_LEGAL_FOR_TERMS );
            startActivity( intent );
        }
        else
        {
            // Which app handles this VIEW intent is left to the system; the URL comes from the
            // terms string resource.
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getActivity().getString( R.string.terms ) ) ) );
        }

    }

    public void privacyLink ()
    {
        if (getString( R.string.terms_privacy_support_as_activity ).toLowerCase().trim().equals( "true" ))
        {
            Intent intent = new Intent( getActivity(), LegalInfoActivity.class );
            intent.putExtra( Constants.LEGAL_ACTIVITY_INTENT_KEY, Constants.START_LEGAL_FOR_PRIVACY );
            startActivity( intent );
        }
        else
        {
            // Same fallback as termsLink, but using the privacy URL resource.
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getActivity().getString( R.string.privacy ) ) ) );
        }
    }


}
