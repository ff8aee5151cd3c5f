/*
 * Builds an onboarding spotlight. One helper dims content that is not in focus while a guide is
 * showing. A card shows one step: a counter, a title, a body, Skip and a primary action, with a
 * triangular pointer above or below it. CustomerTabGuide drives that card from a list of step
 * names held in caller-owned state. It finds the current name's position and maps it to string
 * resources. Its callbacks either move stepName to the next name or, on the last step or Skip,
 * hide the guide and record completion in the preferences store. Inside the card, AnimatedContent
 * picks a transition by comparing the old and new step keys and indexes.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Returns an alpha for content shown beside the guide. It is 0.32 while the guide is visible and
 * this content is not the focused one, otherwise 1. The change is animated over 280 ms, so a shift
 * of focus fades rather than jumps.
 */
@Composable
fun spotlightContentAlpha(
    isGuideVisible: Boolean,
    isFocused: Boolean,
    label: String
): Float {
    // Example: guide visible and not focused gives 0.32. Guide hidden gives 1, whatever isFocused
    // is.
    val targetAlpha = if (isGuideVisible && !isFocused) 0.32f else 1f
    // The label only names this animation for Compose tooling. It has no effect on the value.
    val animatedAlpha by animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(
            durationMillis = 280,
            easing = FastOutSlowInEasing
        ),
        label = label
    )

    return animatedAlpha
}

/**
 * Draws one guide step as a card, at most 420 dp wide, with an optional pointer, and animates
 * between steps. stepIndex is zero-based within stepCount. primaryActionLabel, when set, replaces
 * the Next or Finish text.
 */
@Composable
fun SpotlightGuideCard(
    stepKey: String,
    title: String,
    body: String,
    stepIndex: Int,
    stepCount: Int,
    onNext: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    primaryActionLabel: String? = null,
    pointerEdge: SpotlightPointerEdge = SpotlightPointerEdge.BOTTOM,
    pointerAlignment: SpotlightPointerAlignment = SpotlightPointerAlignment.CENTER
) {
    // All three mappings come from the same pointerAlignment. They keep the card's box alignment,
    // the pointer's column alignment and its inset on the same side.
    val contentAlignment = when (pointerAlignment) {
        SpotlightPointerAlignment.START -> Alignment.TopStart
        SpotlightPointerAlignment.CENTER -> Alignment.TopCenter
        SpotlightPointerAlignment.END -> Alignment.TopEnd
    }
    val pointerHorizontalAlignment = when (pointerAlignment) {
        SpotlightPointerAlignment.START -> Alignment.Start
        SpotlightPointerAlignment.CENTER -> Alignment.CenterHorizontally
        SpotlightPointerAlignment.END -> Alignment.End
    }
    val pointerModifier = when (pointerAlignment) {
        // START and END move the pointer 28 dp in from their edge. CENTER needs no inset because
        // the column already centres it.
        SpotlightPointerAlignment.START -> Modifier.padding(start = 28.dp)
        SpotlightPointerAlignment.CENTER -> Modifier
        SpotlightPointerAlignment.END -> Modifier.padding(end = 28.dp)
    }
    // This is the AnimatedContent target. transitionSpec reads stepKey, stepIndex and
    // primaryActionLabel from both the initial and the target copies.
    val animatedContent = SpotlightGuideContentState(
        stepKey = stepKey,
        title = title,
        body = body,
        stepIndex = stepIndex,
        stepCount = stepCount,
        primaryActionLabel = primaryActionLabel
    )
    // The surface colour fills the card and the pointer, and the outline colour strokes both, so
    // they read as one shape.
    val colors = MaterialTheme.colorScheme
    val accentStart = colors.surface
    val accentEnd = colors.outline
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = contentAlignment
    ) {
        // Past 420 dp the column stops growing, and the outer Box's alignment places it left,
        // centre or right.
        Column(
            modifier = Modifier.widthIn(max = 420.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = pointerHorizontalAlignment
        ) {
            // Only TOP and BOTTOM draw a pointer. TOP is emitted before the card so it sits above
            // it, and BOTTOM is emitted after.
            if (pointerEdge == SpotlightPointerEdge.TOP) {
                GuidePointer(
                    modifier = pointerModifier,
                    fillColor = accentStart,
                    strokeColor = accentEnd
                )
            }

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 18.dp,
                        shape = RoundedCornerShape(24.dp),
                        ambientColor = Color(0x26D67B64),
                        spotColor = Color(0x26D67B64)
                    ),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(
                    containerColor = accentStart
                ),
                border = BorderStroke(1.dp, accentEnd)
            ) {
                // A new stepKey slides the content vertically. The same key with new content
                // either swaps instantly or crossfades.
                AnimatedContent(
                    targetState = animatedContent,
                    transitionSpec = {
                        val isStepChanged = initialState.stepKey != targetState.stepKey

                        if (!isStepChanged) {
                            // With no custom label, an in-step change swaps content with no enter
                            // or exit animation. With a label, it crossfades over 120 ms.
                            if (targetState.primaryActionLabel == null) {
                                ContentTransform(
                                    EnterTransition.None,
                                    ExitTransition.None,
                                    sizeTransform = SizeTransform(sizeAnimationSpec = { _, _ -> snap() })
                                )
                            } else {
                                ContentTransform(
                                    targetContentEnter = fadeIn(tween(durationMillis = 120)),
                                    initialContentExit = fadeOut(tween(durationMillis = 120)),
                                    sizeTransform = SizeTransform(sizeAnimationSpec = { _, _ -> snap() })
                                )
                            }
                        } else {
                            // An equal index counts as forward. Example: index 1 to 2 slides the
                            // new content in from a third of its height below and the old out a
                            // third upward. Index 2 to 1 reverses both directions.
                            val isMovingForward = isStepChanged &&
                                initialState.stepIndex <= targetState.stepIndex

                            val enter = slideInVertically(
                                animationSpec = tween(durationMillis = 180),
                                initialOffsetY = {
                                    if (isMovingForward) it / 3 else (-it / 3)
                                }
                            ) + fadeIn(tween(durationMillis = 150))

                            val exit = slideOutVertically(
                                animationSpec = tween(durationMillis = 180),
                                targetOffsetY = {
                                    if (isMovingForward) (-it / 3) else (it / 3)
                                }
                            ) + fadeOut(tween(durationMillis = 120))

                            // Every branch snaps the size, so the card jumps straight to the new
                            // content's height instead of resizing gradually.
                            ContentTransform(enter, exit, sizeTransform = SizeTransform(
                                sizeAnimationSpec = { _, _ -> snap() }
                            ))
                        }
                    },
                    label = "spotlightGuideContent"
                ) { content ->
                    spotlightGuideCardContent(colors, onDismiss, content, onNext)
                }
            }

            if (pointerEdge == SpotlightPointerEdge.BOTTOM) {
                GuidePointer(
                    modifier = pointerModifier,
                    fillColor = accentStart,
                    strokeColor = accentEnd
                )
            }
        }
    }
}

/**
 * A 36 by 20 dp downward triangle with a soft shadow. Both colours default to the theme's surface
 * and outline.
 */
@Composable
private fun GuidePointer(
    modifier: Modifier = Modifier,
    fillColor: Color = MaterialTheme.colorScheme.surface,
    strokeColor: Color = MaterialTheme.colorScheme.outline
) {
    val shadowColor = Color(0x26D67B64)

    Box(
        modifier = modifier
            .size(width = 36.dp, height = 20.dp)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(6.dp),
                clip = false,
                ambientColor = shadowColor,
                spotColor = shadowColor
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The Canvas fills the Box, so the path's coordinates span the full 36 by 20 dp area in
        // pixels.
        Canvas(modifier = Modifier.matchParentSize()) {
            val path = Path().apply {
                // The apex sits at the bottom centre and the base runs along the top edge, so the
                // triangle always points down.
                moveTo(size.width / 2f, size.height)
                lineTo(0f, 0f)
                lineTo(size.width, 0f)
                close()
            }
            // The fill is drawn first so the 2-pixel stroke lands on top of it. That width is in
            // raw pixels, not dp.
            drawPath(path = path, color = fillColor)
            drawPath(
                path = path,
                color = strokeColor,
                style = Stroke(width = 2f)
            )
        }
    }
}

/**
 * The spotlight card's body: the step counter, title and body, then Skip and the primary action
 * (its own label, or Next / Finish by position).
 */
@Composable
private fun spotlightGuideCardContent(
    colors: ColorScheme,
    onDismiss: () -> Unit,
    content: SpotlightGuideContentState,
    onNext: () -> Unit
) {
    // The check uses >= so that an index at or past the end counts as last. Example: with
    // stepCount 3, index 2 is last. With stepCount 0, every index from -1 up is last.
    val isLastStep = content.stepIndex >= content.stepCount - 1
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The counter is one-based. Index 0 of 3 passes 1 and 3 to the format string.
        Text(
            text = stringResource(R.string.home_guide_step_format, content.stepIndex + 1, content.stepCount),
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        Text(text = content.title, color = colors.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(text = content.body, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // Both buttons have weight 1f, so Skip and the primary action split the row evenly.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.home_guide_action_skip))
            }
            Button(onClick = onNext, modifier = Modifier.weight(1f)) {
                // An explicit primaryActionLabel wins. Otherwise the label is Finish on the last
                // step and Next on any other.
                HomeGuideCardButtonLabel(
                    primaryActionLabel = content.primaryActionLabel ?: stringResource(
                        if (isLastStep) R.string.customer_guide_action_finish else R.string.home_guide_action_next
                    ),
                    isLastStep = isLastStep,
                    scheme = colors
                )
            }
        }
    }
}

/**
 * A tab's guide as a spotlight card pointing down at the bottom bar: Next walks its [steps], and
 * the last step or Skip ends it for good, so switching to the tab no longer starts it (the help
 * button still replays it).
 */
@Composable
internal fun CustomerTabGuide(
    tab: AppTab,
    steps: List<String>,
    stepName: MutableState<String?>,
    visible: MutableState<Boolean>,
    uiPreferencesStore: AppUiPreferencesStore,
) {
    // A null or unknown step name gives -1 from indexOf. In that case, or when hidden, nothing is
    // drawn and no callbacks are built.
    val index = steps.indexOf(stepName.value)
    if (!visible.value || index < 0) return
    // Finishing hides the guide in shared state and persists completion under tab.name. Skip and
    // the last Next both go through here.
    val finish = {
        visible.value = false
        uiPreferencesStore.writeCustomerTabGuideCompleted(tab.name, true)
    }
    // Each known step name maps to a title and body pair. Any name not listed, such as a step not
    // covered here, falls back to the devices strings.
    val (titleRes, bodyRes) = when (steps[index]) {
        CustomerPayGuideStep.HUB.name -> R.string.pay_guide_title_hub to R.string.pay_guide_body_hub
        CustomerWalletGuideStep.HERO.name -> R.string.wallet_guide_title_hero to R.string.wallet_guide_body_hero
        CustomerWalletGuideStep.ACTIONS.name -> R.string.wallet_guide_title_actions to R.string.wallet_guide_body_actions
        CustomerWalletGuideStep.TRACKING.name -> R.string.wallet_guide_title_tracking to R.string.wallet_guide_body_tracking
        CustomerActivityGuideStep.METRICS.name -> R.string.activity_guide_title_metrics to R.string.activity_guide_body_metrics
        CustomerActivityGuideStep.FILTERS.name -> R.string.activity_guide_title_filters to R.string.activity_guide_body_filters
        CustomerActivityGuideStep.HISTORY.name -> R.string.activity_guide_title_history to R.string.activity_guide_body_history
        CustomerProfileGuideStep.ACCOUNT.name -> R.string.profile_guide_title_account to R.string.profile_guide_body_account
        CustomerProfileGuideStep.PREFERENCES.name -> R.string.profile_guide_title_preferences to R.string.profile_guide_body_preferences
        else -> R.string.profile_guide_title_devices to R.string.profile_guide_body_devices
    }
    SpotlightGuideCard(
        stepKey = steps[index],
        title = stringResource(titleRes),
        body = stringResource(bodyRes),
        stepIndex = index,
        stepCount = steps.size,
        onNext = { if (index == steps.lastIndex) finish() else stepName.value = steps[index + 1] },
        onDismiss = finish,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
