/*
 * Single activity whose layout comes from the constructor's layout id.
 */
package org.lorbevex.evative

import androidx.appcompat.app.AppCompatActivity
import siren.head.mods.edition.R

class MainActivity : AppCompatActivity(R.layout.activity_main)
