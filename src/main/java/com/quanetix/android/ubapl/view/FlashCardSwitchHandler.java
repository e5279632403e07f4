/*
 * Handler callback that flips the host's card from its question layout to its answer layout. When
 * the answer type is "application/ub-link" it does not flip and instead posts an empty message to
 * the stored handler 400 ms later.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;

class FlashCardSwitchHandler implements Handler.Callback {

  final FlashcardStudyView host;
  final Handler handler;

  FlashCardSwitchHandler(FlashcardStudyView host, Handler handler) {
    this.host = host;
    this.handler = handler;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (host.flashcard.getAnswerType().equals("application/ub-link")) {
      handler.sendMessageDelayed(new Message(), 400L);
    } else {
      RelativeLayout answerLayout = (RelativeLayout) host.flashcardView.findViewById(R.id.flash_card_answer_layout);
      RelativeLayout qLayout = (RelativeLayout) host.flashcardView.findViewById(R.id.flash_card_question_layout);

      host.animateFlip(qLayout, answerLayout);
    }

    // Returning false lets the Handler's own handleMessage also run for this message.
    return false;
  }

}
