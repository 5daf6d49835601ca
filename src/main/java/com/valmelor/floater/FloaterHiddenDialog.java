/*
 * A full-screen, transparent confirmation dialog that is inflated from the plugin layout and plays
 * a frame animation. It lets the user toggle a "don't show" checkbox. OK calls the registered
 * OnSureListener and then dismisses, while cancel only dismisses. setOnSureListener returns the
 * dialog for chaining and must be called before OK can be pressed.
 */
package com.valmelor.floater;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.ImageView;

import com.didi.virtualapk.internal.PluginLayoutInflater;

import valmelor.mobile.framework.dialog.BaseDialog;

/**
 * 浮标隐藏对话框
 */
public class FloaterHiddenDialog extends BaseDialog {

    private OnSureListener sureListener;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        // The style is set in onCreate so that it is in place before the dialog window is built.
        setStyle( STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_MinWidth );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // With the translucent status flag, the dialog's content can draw behind the status bar.
        getDialog().getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        // The layout is inflated with a null parent; the dialog window supplies its layout params.
        View contentView = PluginLayoutInflater.from( "com.valmelor.floater" ).inflate( R.layout.fragment_hidden_dialog, null );
        // The view stays hidden until onViewCreated makes it visible.
        contentView.setVisibility( View.GONE );
        return contentView;
    }

    @Override
    public void onStart() {

        super.onStart();
        if ( getDialog() != null && getDialog().getWindow() != null ) {
            // Stretching the window to the screen size and clearing the theme background lets the
            // layout's own backdrop cover the whole screen.
            getDialog().getWindow().setLayout( screenWidth(), screenHeight() );
            getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        }
    }

    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState ) {

        super.onViewCreated( view, savedInstanceState );
        view.setVisibility( View.VISIBLE );
        // The cast requires hiddenTipImage's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) ( (ImageView) view.findViewById( R.id.hiddenTipImage ) ).getDrawable();
        animationDrawable.start();
        view.findViewById( R.id.noShowTip ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                // noShowTip must be a ViewGroup whose first child is Checkable, so a tap anywhere
                // on the row flips the box.
                Checkable checkBox = (Checkable) ( (ViewGroup) v ).getChildAt( 0 );
                checkBox.setChecked( !checkBox.isChecked() );
            }
        } );
        view.findViewById( R.id.hiddenOk ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                // The listener runs before the dismiss and must have been set through
                // setOnSureListener.
                sureListener.onSure();
                dismiss();
            }
        } );
        view.findViewById( R.id.hiddenCancel ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                dismiss();
            }
        } );
    }

    public FloaterHiddenDialog setOnSureListener( OnSureListener sureListener ) {

        this.sureListener = sureListener;
        return this;
    }

    public interface OnSureListener {

        void onSure();
    }
}
