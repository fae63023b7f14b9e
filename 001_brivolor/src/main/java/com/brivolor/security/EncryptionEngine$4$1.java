package com.brivolor.security;

import java.awt.Rectangle;

/**
 * Re-applies tilde obfuscation to the text component, keeping its caret, scroll position and selection.
 */
class EncryptionEngine$4$1 implements Runnable {
    final EncryptionEngine$4 outer;
    final int finalnewpos;
    final String beforeKey;
    final String recreate;

    EncryptionEngine$4$1( final EncryptionEngine$4 encryptionEngine$4, final String beforeKey, final int finalnewpos, final String recreate ) {
        this.outer = encryptionEngine$4;
        this.beforeKey = beforeKey;
        this.finalnewpos = finalnewpos;
        this.recreate = recreate;
    }

    public void run() {
        this.outer.val$reset.setValue( true );
        final String obfuscateTildes = this.outer.this$0.obfuscateTildes( this.beforeKey, this.outer.val$replacePhrases, this.outer.val$replacePos, this.finalnewpos );
        // An equal result means the component already shows this text, so setText and every
        // restore step are skipped, leaving caret and selection as they were.
        if ( !obfuscateTildes.equals( this.recreate ) ) {
            final Rectangle visibleRect = this.outer.val$jt.getVisibleRect();
            final int selectionStart = this.outer.val$jt.getSelectionStart();
            final int selectionEnd = this.outer.val$jt.getSelectionEnd();
            final int caretPosition = this.outer.val$jt.getCaretPosition();
            this.outer.val$skipCaretChange.setValue( true );
            this.outer.val$jt.setText( obfuscateTildes );
            this.outer.val$jt.setCaretPosition( caretPosition );
            this.outer.val$jt.scrollRectToVisible( visibleRect );
            if ( selectionStart >= 0 && selectionEnd >= selectionStart ) {
                this.outer.val$jt.setSelectionStart( selectionStart );
                this.outer.val$jt.setSelectionEnd( selectionEnd );
            }
            this.outer.val$skipCaretChange.setValue( false );
        }
    }

}
