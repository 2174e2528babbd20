/*
 * Draws a TV navigation rail that widens while any of its children has focus, or while the caller
 * forces it open. The rail shows an account/logo header, a search action, one row per MainTab and
 * a refresh action. TvSideNav owns the expanded state and passes one isExpanded flag to three
 * private item composables. Each item tracks its own focus only to pick its tint. Focus that
 * enters the rail is sent to the selected tab's requester, and clicks go to the caller's
 * callbacks.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pelmetix.xcore.ui.theme.LocalBranding
import com.pelmetix.xcore.ui.theme.TvDimensions

/**
 * Holds the rail's focus and width state and routes focus and clicks. The caller keeps the
 * selected tab, and a click only reports a tab through onTabSelected. Passing homeFocusRequester
 * lets outside code move focus onto the HOME row.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TvSideNav(
    selected: MainTab,
    onTabSelected: (MainTab) -> Unit,
    onSearchClick: () -> Unit = {},
    onAccountClick: () -> Unit = {},
    isRefreshing: Boolean = false,
    onRefreshLists: () -> Unit = {},
    homeFocusRequester: FocusRequester? = null,
    /** When true, the rail is forced into its expanded width independent of focus. */
    forceExpanded: Boolean = false
) {
    /*
     * Both widths render the SAME arrangement (Top) and both derive their horizontal
     * alignment from the same `forceExpanded || hasFocus` predicate, so item positions
     * shift only by a constant horizontal delta — never by a vertical re-layout.
     */
    val dimensions = TvDimensions.current
    // Set by the group's onFocusChanged. FocusState.hasFocus is true while the rail or any
    // descendant is focused, so moving between items keeps the rail open.
    var hasFocus by remember { mutableStateOf(false) }
    // Item content and alignment switch at once on this flag. Only the width below is animated, so
    // labels appear or vanish before the width finishes changing.
    val isExpanded = hasFocus || forceExpanded
    val navScrollState = rememberScrollState()

    // Takes 220 ms to tween between the two widths from TvDimensions. The Box width reads this
    // value, so the rail lays out again at each in-between width.
    val navWidth by animateDpAsState(
        targetValue = if (isExpanded) dimensions.sideNavExpandedWidth else dimensions.sideNavCollapsedWidth,
        animationSpec = tween(220),
        label = "sideNavWidth"
    )

    // Keyed on homeFocusRequester, so each tab keeps the same FocusRequester across recompositions
    // until the caller passes a different HOME requester. A requester made anew on every
    // recomposition would lose its link to the row it was attached to.
    val focusRequesters = remember(homeFocusRequester) {
        MainTab.entries.associateWith { tab ->
            if (tab == MainTab.HOME && homeFocusRequester != null) {
                // Reusing the caller's object means its requestFocus() lands on the HOME row
                // inside this rail.
                homeFocusRequester
            } else {
                // Every tab other than HOME, and HOME too when no requester is given, gets a
                // requester owned by this map.
                FocusRequester()
            }
        }
    }

    // focusGroup groups the children, and focusProperties on this same node sets where focus lands
    // when it enters the group.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(navWidth)
            .background(Color(0xFF0F0F0F))
            .focusGroup()
            .focusProperties {
                // When D-pad focus comes into the rail from outside, it goes to the selected tab
                // rather than the geometrically nearest item. FocusRequester.Default is the
                // fallback if the map has no entry.
                enter = { focusRequesters[selected] ?: FocusRequester.Default }
            }
            .onFocusChanged { hasFocus = it.hasFocus },
        contentAlignment = Alignment.TopStart
    ) {
        // The column scrolls inside the fixed-height Box. When the items are taller than the
        // screen, focused rows can still be reached.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .statusBarsPadding()
                .verticalScroll(navScrollState)
                // Uniform vertical padding + SPACED items → rhythm preserved, scrolls when it overflows.
                .padding(horizontal = 0.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (isExpanded) Alignment.Start else Alignment.CenterHorizontally
        ) {
            // The header sits above search and the tabs, so it is the first focusable item from
            // the top.
            AccountLogoItem(isExpanded = isExpanded, onClick = onAccountClick)
            Spacer(Modifier.height(20.dp))
            SideNavActionItem(
                label = "Buscar",
                icon = Icons.Filled.Search,
                isExpanded = isExpanded,
                onClick = onSearchClick
            )
            Spacer(Modifier.height(12.dp))
            // Each divider appears only when expanded. It adds 13 dp of height (a 1 dp line plus a
            // 12 dp spacer), which moves every row below it down while the rail is open.
            if (isExpanded) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.08f))
                )
                Spacer(Modifier.height(12.dp))
            }
            // Rows follow MainTab declaration order. The map was built from MainTab.entries, so it
            // holds a requester for each tab and the !! lookup finds one.
            MainTab.entries.forEach { tab ->
                SideNavItem(
                    tab = tab,
                    isSelected = selected == tab,
                    isExpanded = isExpanded,
                    onClick = { onTabSelected(tab) },
                    extraModifier = Modifier.focusRequester(focusRequesters[tab]!!)
                )
                Spacer(Modifier.height(6.dp))
            }
            // This is the second expanded-only divider, so the open rail is 26 dp taller than the
            // collapsed one.
            if (isExpanded) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.08f))
                )
                Spacer(Modifier.height(12.dp))
            }
            // Pressing while isRefreshing is true does nothing. The item stays focusable and only
            // its label changes, so focus does not jump while a refresh runs.
            SideNavActionItem(
                label = if (isRefreshing) "Atualizando..." else "Atualizar",
                icon = Icons.Filled.Refresh,
                isExpanded = isExpanded,
                onClick = { if (!isRefreshing) onRefreshLists() }
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Picks one of three looks in each width: the logo image if logoUrl is not blank, else the client
 * name, else a fixed wordmark. The expanded row also ends in a person icon.
 */
@Composable
private fun AccountLogoItem(isExpanded: Boolean, onClick: () -> Unit) {
    val branding = LocalBranding.current
    var isFocused by remember { mutableStateOf(false) }
    val bgColor = if (isFocused) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else Color.Transparent
    
    // The outer horizontal padding shrinks from 12 dp to 4 dp when collapsed to fit the narrow
    // rail. clip comes before background so the focus tint has rounded corners. onFocusChanged
    // follows clickable, so it sees the clickable's focus, and the inner padding then spaces the
    // content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isExpanded) 12.dp else 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bgColor)
            .clickable(onClick = onClick)
            .onFocusChanged { isFocused = it.isFocused }
            .padding(horizontal = 12.dp, vertical = 12.dp),
        contentAlignment = if (isExpanded) Alignment.CenterStart else Alignment.Center
    ) {
        if (isExpanded) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a logo, the image comes first, followed by the client name. A null or blank
                // name shows "Conta" in its place.
                if (!branding.logoUrl.isNullOrBlank()) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        AsyncImage(
                            model = branding.logoUrl,
                            contentDescription = branding.clientName ?: "Logo",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(3.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // The 10 dp gap separates the logo box from the name. The name's weight(1f)
                    // pushes the person icon to the far end.
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = branding.clientName?.takeIf { it.isNotBlank() } ?: "Conta",
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                } else if (!branding.clientName.isNullOrBlank()) {
                    // The !! holds because the isNullOrBlank check just above passed.
                    Text(
                        text = branding.clientName!!,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // Neither a logo nor a name is set, so a fixed wordmark fills the same
                    // weighted slot.
                    Text(
                        text = "XCORE",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 3.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                }
                
                // This icon is added after any of the three branches, so the expanded header
                // always ends with it.
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = "Conta",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(22.dp)
                )
            }
        } else {
            // The collapsed logo box is 32 dp rather than 36 dp so it fits the narrow rail.
            if (!branding.logoUrl.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Black.copy(alpha = 0.4f)),
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        model = branding.logoUrl,
                        contentDescription = branding.clientName ?: "Logo",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(3.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            } else if (!branding.clientName.isNullOrBlank()) {
                // Shows only the first character, uppercased. A name such as "nova" renders "N".
                // The non-blank check guarantees at least one character exists for first().
                Text(
                    text = branding.clientName!!.first().toString().uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1
                )
            } else {
                // The fallback letter when there is neither a logo nor a client name.
                Text(
                    text = "X",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * One tab row. Focus outranks selection for the background, and either one turns the icon and
 * label to the primary color.
 */
@Composable
private fun SideNavItem(
    tab: MainTab,
    isSelected: Boolean,
    isExpanded: Boolean,
    onClick: () -> Unit,
    extraModifier: Modifier = Modifier
) {
    var isFocused by remember { mutableStateOf(false) }
    // The when is checked top-down, so a row that is both focused and selected gets alpha 0.3, not
    // 0.12.
    val containerColor = when {
        isFocused -> MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
        isSelected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
        else -> Color.Transparent
    }
    // Rows that are neither focused nor selected use onSurfaceVariant, which sets them apart from
    // the active row.
    val contentColor = if (isFocused || isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant

    // extraModifier sits before clickable, so the FocusRequester it carries attaches to the focus
    // target that clickable adds further down the chain.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .then(extraModifier)
            .clickable(onClick = onClick)
            .onFocusChanged { isFocused = it.isFocused }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 32 dp box keeps the icon in the same spot in both widths. Only the label is
        // added or removed.
        Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = tab.iconVector,
                contentDescription = tab.label,
                tint = contentColor,
                modifier = Modifier.size(28.dp)
            )
        }

        // Collapsed rows show only the icon. tab.label still reaches accessibility through the
        // icon's contentDescription.
        if (isExpanded) {
            Spacer(Modifier.width(16.dp))
            Text(
                text = tab.label,
                color = contentColor,
                fontSize = 16.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Works like SideNavItem, but it has no selected state and no outside focus requester, and its
 * icon and label are always primary-colored. Focus changes only the background tint.
 */
@Composable
private fun SideNavActionItem(
    label: String,
    icon: ImageVector,
    isExpanded: Boolean,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // An unfocused action has a transparent background, so only the primary-colored icon sets it
    // apart from unselected tab rows.
    val containerColor = if (isFocused) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else Color.Transparent
    val contentColor = MaterialTheme.colorScheme.primary

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .clickable(onClick = onClick)
            .onFocusChanged { isFocused = it.isFocused }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Uses the same 32 dp icon slot as the tab rows, so action and tab icons line up in one
        // column.
        Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = contentColor,
                modifier = Modifier.size(28.dp)
            )
        }

        // As with the tabs, the label appears only when expanded, and the label string is kept as
        // the icon's content description.
        if (isExpanded) {
            Spacer(Modifier.width(16.dp))
            Text(
                text = label,
                color = contentColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
