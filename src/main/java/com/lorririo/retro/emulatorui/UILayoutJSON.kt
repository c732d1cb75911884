/*
 * Holds the default on-screen control layouts as one raw JSON string, plus an extension that turns
 * a parsed `JSONObject` into plain Kotlin maps and lists. Each top-level key names a layout. Each
 * layout maps screen slots (LeftTop, LeftBottom, RightTop, RightBottom, Metapad, MidCol, MidRow,
 * and in one layout RightBottomSolo) to either null or an object describing one control: its Type,
 * Group, size, margins and type-specific settings. The "_" entries hold path-like strings; at
 * layout level they name another layout, such as "../Base". Once `toMap` converts the text, null
 * slots become null map values.
 */
package com.lorririo.retro.emulatorui

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Default JSON definition of the emulator's on-screen control layouts

val UILayoutJSON="""
{
  "A5200Frogger": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 4,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital4"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_frogger",
    "RightBottom": null,
    "RightTop": null,
    "_": "../Atari 5200"
    },
  "A5200_Analog": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "BehaviorX": "Centers",
      "BehaviorY": "Centers",
      "CardinalZone": 0.6,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Analog",
      "Wraps": false,
      "_": "/CirclePads/Centers"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_analog",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../Atari 5200"
    },
  "A5200_Digital2": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 2,
      "DirectionDelta": 0.25,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital2"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_digital_2",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../Atari 5200"
    },
  "A5200_Digital2_SingleButton": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 2,
      "DirectionDelta": 0.25,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital2"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_digital_2",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../A5200_Digital2"
    },
  "A5200_Digital4": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 4,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital4"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_digital_4",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../Atari 5200"
    },
  "A5200_Digital4_SingleButton": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 4,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital4"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_digital_4",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../A5200_Digital4"
    },
  "Atari 2600": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 2600",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 2600"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a2600",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Atari 5200": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 5200",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 5200"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a5200_digital",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "Group": "MetapadToggle",
      "MarginXOuter": 0.1,
      "MarginYOuter": 0.1,
      "SubType": "START MetapadToggle_NumPad",
      "Type": "ButtonCluster",
      "_": "/ButtonCluster/START MetapadToggle_NumPad"
      },
    "_": "../Base"
    },
  "Atari 7800": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Atari 7800",
      "Type": "ButtonCluster",
      "_": "/Metapads/Atari 7800"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "a7800",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Atari 8-Bit": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Atari Lynx": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "Name": "atari_lynx",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "ScaleFactor": 1.0,
      "SubType": "Atari Lynx",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Lynx"
      },
    "RightTop": 
      {
      "BasicHeight": 0.65,
      "BasicWidth": 1.1,
      "ControlCode": "Pause",
      "DrawableRes": "ic_play_pause",
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/PlayPause"
      },
    "_": "../Base"
    },
  "Atari8Bit_Digital2": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 2,
      "DirectionDelta": 0.25,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital2"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Atari 8-Bit"
    },
  "Atari8Bit_Digital2_SingleButton": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 2,
      "DirectionDelta": 0.25,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital2"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Atari8Bit_Digital2"
    },
  "Atari8Bit_Digital4": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 4,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital4"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Atari 8-Bit"
    },
  "Atari8Bit_Digital4_SingleButton": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 4,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital4"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Option Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Option Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Atari8Bit_Digital4"
    },
  "Base": 
    {
    "LeftBottom": null,
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "RightBottom": null,
    "RightTop": null
    },
  "ColecoVision": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "ColecoVision",
      "Type": "ButtonCluster",
      "_": "/Metapads/ColecoVision"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "coleco",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "L1 R2",
      "Type": "FireButtons",
      "_": "/FireButtons/L1 R2"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Intellivision": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 16,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital16"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.65,
      "SubType": "Intellivision",
      "Type": "ButtonCluster",
      "_": "/Metapads/Intellivision"
      },
    "MidCol": null,
    "MidRow": null,
    "Name": "intellivision",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "ScaleFactor": 1.0,
      "SubType": "Intellivision",
      "Type": "FireButtons",
      "_": "/FireButtons/Intellivision"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Nintendo Game Boy": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Select Start, Row"
      },
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "B1 A2",
      "Type": "FireButtons",
      "_": "/FireButtons/B1 A2"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "Nintendo NES": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Select Start, Column",
      "Type": "ButtonCluster",
      "_": "/Metapads/Select Start, Column"
      },
    "MidRow": 
      {
      "Group": "Metapad",
      "MarginXInner": 0.1,
      "MarginXOuter": 0.1,
      "MarginYInner": 0.1,
      "MarginYOuter": 0.1,
      "ScaleFactor": 0.44,
      "SubType": "Select Start, Row",
      "Type": "ButtonCluster",
      "_": "/Metapads/Select Start, Row"
      },
    "Name": "nes",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.25,
      "ScaleFactor": 1.0,
      "SubType": "B1 A2",
      "Type": "FireButtons",
      "_": "/FireButtons/B1 A2"
      },
    "RightTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "MetapadToggle",
      "DrawableRes": "ic_menu_24dp",
      "Group": "MetapadToggle",
      "HiliteVar": "MetapadActive",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/MetapadToggle_Hamburger"
      },
    "_": "../Base"
    },
  "SingleButton": 
    {
    "LeftBottom": null,
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": null,
    "_": "../Base"
    },
  "SingleButtonDigital8": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.5,
      "MarginYInner": 0,
      "MarginYOuter": 0.5,
      "ScaleFactor": 1.0,
      "SubType": "Atari Single",
      "Type": "FireButtons",
      "_": "/FireButtons/Atari Single"
      },
    "RightTop": null,
    "_": "../Base"
    },
  "Vectrex": 
    {
    "LeftBottom": 
      {
      "BasicHeight": 2.0,
      "BasicWidth": 2.0,
      "CardinalZone": 0.6,
      "ColorCardinalZone": 4282664004,
      "ColorDeadZone": 4282664004,
      "ColorDrawnZone": 4287137928,
      "DeadZone": 0.15,
      "DirectionCount": 8,
      "DirectionDelta": 0,
      "DrawnZone": 0.9,
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0,
      "MarginYInner": 0,
      "MarginYOuter": 0,
      "Type": "CirclePad_Digital",
      "Wraps": false,
      "_": "/CirclePads/Digital8"
      },
    "LeftTop": 
      {
      "BasicHeight": 0.75,
      "BasicWidth": 0.75,
      "ControlCode": "AndroidBack",
      "DrawableRes": "emulator_back_button",
      "Group": "Touch",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "Type": "Button",
      "_": "/Buttons/AndroidBack"
      },
    "Metapad": null,
    "MidCol": null,
    "MidRow": null,
    "Name": "vectrex",
    "RightBottom": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "ScaleFactor": 1.0,
      "SubType": "Vectrex Stacked",
      "Type": "FireButtons",
      "_": "/FireButtons/Vectrex Stacked"
      },
    "RightBottomSolo": 
      {
      "Group": "Control",
      "MarginXInner": 0,
      "MarginXOuter": 0.1,
      "MarginYInner": 0,
      "MarginYOuter": 0.1,
      "ScaleFactor": 1.0,
      "SubType": "Vectrex Flat",
      "Type": "FireButtons",
      "_": "/FireButtons/Vectrex Flat"
      },
    "RightTop": null,
    "_": "../Base"
    }
  }
  """

// Converts a JSONObject into nested maps; arrays become lists and JSON null becomes null
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, *> = keys().asSequence().associateWith { key ->
    when (val value = this[key]) {
        is JSONArray -> {
            // JSON arrays are not mapped directly. Each element is keyed by its index as a string,
            // so `[1, {"a":2}]` becomes `{"0":1, "1":{"a":2}}`. Wrapping that map in a
            // `JSONObject` lets the recursive `toMap` call convert each element the same way an
            // object member would be converted.
            val map = (0 until value.length()).associate { index -> Pair(index.toString(), value[index]) }
            // Only the values of the converted map are kept, so the index keys are dropped and a
            // list of converted elements is returned. For `[1, {"a":2}]`, the result holds `1` and
            // a `Map` containing `a=2`. List order follows the key order of the wrapping
            // `JSONObject`.
            JSONObject(map).toMap().values.toList()
        }
        is JSONObject -> value.toMap()
        // `JSONObject.NULL` is the sentinel the parser stores for a literal JSON null. Matching it
        // here turns entries such as `"RightTop": null` into a Kotlin null value. Because
        // `associateWith` still emits every key, such a slot is present in the map with a null
        // value rather than missing.
        JSONObject.NULL -> null
        else -> value
    }
}
